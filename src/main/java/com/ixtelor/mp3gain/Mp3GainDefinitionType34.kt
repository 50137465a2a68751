/*
 * A function-typed singleton whose invoke operator returns the non-nullable String KType.
 */
package com.ixtelor.mp3gain

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object Mp3GainDefinitionType34 : () -> KType {
    public override operator fun invoke(): KType = typeOf<String>()
}
