/*
 * A no-argument function object that answers every call with the non-nullable String KType.
 */
package com.ixtelor.mp3gain

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object Mp3GainDefinitionType3 : () -> KType {
    public override operator fun invoke(): KType = typeOf<String>()
}
