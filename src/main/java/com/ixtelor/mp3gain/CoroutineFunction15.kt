package com.ixtelor.mp3gain

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Runs the module task on the IO dispatcher.
internal class CoroutineFunction15(private val module: Mp3GainModule) {
  suspend operator fun invoke(args: Array<Any?>): Any? {
  val inPath = args[0] as String
  val outPath = args[1] as String
  // Arguments are positional: input path, output path, then the gains as a JSON string.
  val gainsJson = args[2] as String
  return withContext(Dispatchers.IO) {
    module.mp3GainTask7(inPath, outPath, gainsJson)
  }
  }
}
