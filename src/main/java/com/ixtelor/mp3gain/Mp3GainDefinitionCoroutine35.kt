package com.ixtelor.mp3gain

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class Mp3GainDefinitionCoroutine35(
    private val module: Mp3GainModule,
) {
    public suspend operator fun invoke(args: Array<Any?>) {
        val p0 = args[0] as String
        // Returns Unit; exceptions thrown inside the IO block are rethrown to the caller.
        withContext(Dispatchers.IO) {
            mp3GainDefinition1_14_1(module, p0)
        }
    }
}
