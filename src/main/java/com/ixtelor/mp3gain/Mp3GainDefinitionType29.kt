/*
 * Invoking this singleton returns the KType for non-nullable String, built by typeOf.
 */
package com.ixtelor.mp3gain

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object Mp3GainDefinitionType29 : () -> KType {
    public override operator fun invoke(): KType = typeOf<String>()
}
