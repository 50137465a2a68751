/*
 * Calling invoke returns the KType of non-nullable String, built by typeOf.
 */
package com.ixtelor.mp3gain

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object FunctionStringType1 : kotlin.Function0<kotlin.reflect.KType> {
  override fun invoke(): KType = typeOf<String>()
}
