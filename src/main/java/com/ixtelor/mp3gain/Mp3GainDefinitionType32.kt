/*
 * Invoking this object yields the KType describing non-nullable String, captured through reified
 * typeOf.
 */
package com.ixtelor.mp3gain

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object Mp3GainDefinitionType32 : () -> KType {
    public override operator fun invoke(): KType = typeOf<String>()
}
