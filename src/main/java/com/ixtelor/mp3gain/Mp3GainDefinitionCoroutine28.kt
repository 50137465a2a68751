package com.ixtelor.mp3gain

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class Mp3GainDefinitionCoroutine28(
    private val module: Mp3GainModule,
) {
    public suspend operator fun invoke(args: Array<Any?>): Any? {
        val p0 = args[0] as String
        // The call runs on IO, so the caller's thread is not blocked meanwhile.
        return withContext(Dispatchers.IO) {
            mp3GainDefinition1_11_1(module, p0)
        }
    }
}
