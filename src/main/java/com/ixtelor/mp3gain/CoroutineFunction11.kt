package com.ixtelor.mp3gain

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Runs the module task on the IO dispatcher.
internal class CoroutineFunction11(private val module: Mp3GainModule) {
  suspend operator fun invoke(args: Array<Any?>): Any? {
  // A null or non-String argument makes this cast throw before any IO starts.
  val path = args[0] as String
  // The task runs on Dispatchers.IO; its result is returned to the caller unchanged.
  return withContext(Dispatchers.IO) {
    module.mp3GainTask6(path)
  }
  }
}
