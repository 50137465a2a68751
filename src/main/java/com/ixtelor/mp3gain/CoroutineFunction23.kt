package com.ixtelor.mp3gain

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Runs the module task on the IO dispatcher.
internal class CoroutineFunction23(private val module: Mp3GainModule) {
  suspend operator fun invoke(args: Array<Any?>): Any? {
  val left = args[0] as String
  val right = args[1] as String
  val mode = args[2] as String
  // All four arguments, including count, must be Strings; none is parsed here before the task.
  val count = args[3] as String
  return withContext(Dispatchers.IO) {
    module.mp3GainTask9(left, right, mode, count)
  }
  }
}
