/*
 * A singleton callable that returns typeOf<String>(), the non-nullable String KType, on each
 * invocation.
 */
package com.ixtelor.mp3gain

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object Mp3GainDefinitionType31 : () -> KType {
    public override operator fun invoke(): KType = typeOf<String>()
}
