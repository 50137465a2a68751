/*
 * A singleton zero-argument function that returns the reflected KType for non-nullable Double.
 */
package com.ixtelor.mp3gain

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object FunctionDoubleType5 : kotlin.Function0<kotlin.reflect.KType> {
  override fun invoke(): KType = typeOf<Double>()
}
