/*
 * A singleton zero-argument function that returns the reflected KType for non-nullable Int.
 */
package com.ixtelor.mp3gain

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object CoroutineIntType5 : kotlin.Function0<kotlin.reflect.KType> {
  override fun invoke(): KType = typeOf<Int>()
}
