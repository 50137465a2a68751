/*
 * Each call on this singleton returns the reflected KType for non-nullable String.
 */
package com.ixtelor.mp3gain

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object Mp3GainDefinitionType36 : () -> KType {
    public override operator fun invoke(): KType = typeOf<String>()
}
