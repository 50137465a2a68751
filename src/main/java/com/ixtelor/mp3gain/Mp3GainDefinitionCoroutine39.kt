package com.ixtelor.mp3gain

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class Mp3GainDefinitionCoroutine39(
    private val module: Mp3GainModule,
) {
    public suspend operator fun invoke(args: Array<Any?>): Any? {
        val p0 = args[0] as String
        // Cancelling the caller won't interrupt a blocking call; withContext waits for it.
        return withContext(Dispatchers.IO) {
            mp3GainDefinition1_20_1(module, p0)
        }
    }
}
