package com.ixtelor.mp3gain

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Expects two String args and, unlike lambda38Coroutine6, checks no cancellation flag.
 */
internal suspend fun Mp3GainModule.lambda38Coroutine9(vararg args: Any?): Any? {
  val first = args[0]
  val second = args[1]
  val secondText = second as kotlin.String
  val firstText = first as kotlin.String
  return withContext(Dispatchers.IO) {
    definitionLambda131(this@lambda38Coroutine9, firstText, secondText)
  }
}
