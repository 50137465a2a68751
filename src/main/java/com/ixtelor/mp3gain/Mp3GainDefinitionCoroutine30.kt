package com.ixtelor.mp3gain

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class Mp3GainDefinitionCoroutine30(
    private val module: Mp3GainModule,
) {
    public suspend operator fun invoke(args: Array<Any?>): Any? {
        val p0 = args[0] as String
        // The call's result is handed back unchanged once IO work finishes.
        return withContext(Dispatchers.IO) {
            mp3GainDefinition1_12_1(module, p0)
        }
    }
}
