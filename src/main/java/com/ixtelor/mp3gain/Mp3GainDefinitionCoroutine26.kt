package com.ixtelor.mp3gain

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class Mp3GainDefinitionCoroutine26(
    private val module: Mp3GainModule,
) {
    public suspend operator fun invoke(args: Array<Any?>): Any? {
        // Null or non-String arguments throw here, before any switch to the IO dispatcher.
        val p0 = args[0] as String
        val p1 = args[1] as String
        return withContext(Dispatchers.IO) {
            mp3GainDefinition1_10_1(module, p0, p1)
        }
    }
}
