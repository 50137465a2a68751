/*
 * A no-argument callable singleton that supplies the non-nullable String KType when invoked.
 */
package com.ixtelor.mp3gain

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object Mp3GainDefinitionType38 : () -> KType {
    public override operator fun invoke(): KType = typeOf<String>()
}
