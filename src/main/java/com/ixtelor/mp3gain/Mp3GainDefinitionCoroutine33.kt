package com.ixtelor.mp3gain

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class Mp3GainDefinitionCoroutine33(
    private val module: Mp3GainModule,
) {
    public suspend operator fun invoke(args: Array<Any?>) {
        val p0 = args[0] as String
        val p1 = args[1] as String
        // Whatever the call returns is dropped; only completion or an exception reaches the
        // caller.
        withContext(Dispatchers.IO) {
            mp3GainDefinition1_13_1(module, p0, p1)
        }
    }
}
