package com.ixtelor.mp3gain

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Runs the module task on the IO dispatcher.
internal class CoroutineFunction18(private val module: Mp3GainModule) {
  suspend operator fun invoke(args: Array<Any?>): Any? {
  val path = args[0] as String
  // Both casts run before switching dispatcher, so a wrong argument type fails on the caller.
  val mode = args[1] as String
  return withContext(Dispatchers.IO) {
    module.mp3GainTask8(path, mode)
  }
  }
}
