/*
 * A singleton function object whose invocation yields the reflected, non-nullable String KType.
 */
package com.ixtelor.mp3gain

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object Mp3GainDefinitionType27 : () -> KType {
    public override operator fun invoke(): KType = typeOf<String>()
}
