package com.ixtelor.mp3gain

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class Mp3GainDefinitionCoroutine37(
    private val module: Mp3GainModule,
) {
    public suspend operator fun invoke(args: Array<Any?>) {
        val p0 = args[0] as String
        // args must hold at least one element, or indexing throws before IO.
        withContext(Dispatchers.IO) {
            mp3GainDefinition1_15_1(module, p0)
        }
    }
}
