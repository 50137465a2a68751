package com.ixtelor.mp3gain

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Expects args[0] and args[1] as String and args[2] as any Number; other types throw
 * ClassCastException.
 */
internal suspend fun Mp3GainModule.lambda38Coroutine6(vararg args: Any?): Any? {
  val first = args[0]
  val second = args[1]
  val intValue = (args[2] as Number).toInt()
  val secondText = second as kotlin.String
  val firstText = first as kotlin.String
  // Checked once, before the switch to IO.
  if (cancelled) {
    throw Mp3GainModule.Bridged("CANCELLED", "Cancelado por el usuario")
  }
  return withContext(Dispatchers.IO) {
    definitionLambda121(this@lambda38Coroutine6, firstText, intValue, secondText)
  }
}
