package com.ixtelor.mp3gain

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Runs the module task on the IO dispatcher unless the module was cancelled.
internal class CoroutineFunction2(private val module: Mp3GainModule) {
  suspend operator fun invoke(args: Array<Any?>): Any? {
  val path = args[0] as String
  // Checked once before dispatch, so this check cannot stop a task already running on IO.
  if (module.cancelled) throw Mp3GainModule.Bridged("CANCELLED", "Cancelado por el usuario")
  return withContext(Dispatchers.IO) {
    module.mp3GainTask1(path)
  }
  }
}
