package com.ixtelor.mp3gain

import kotlin.reflect.KType
import kotlin.reflect.typeOf

// Supplies the String parameter type of the coroutine function.
internal object CoroutineStringType20 : () -> KType {
    /**
     * Non-null String; a nullable parameter would need typeOf<String?>() instead of this.
     */
    override fun invoke() = typeOf<String>()
}
