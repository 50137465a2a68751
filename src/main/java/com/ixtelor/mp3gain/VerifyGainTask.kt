package com.ixtelor.mp3gain

import kotlinx.coroutines.CoroutineScope

/** Comprueba que entre la entrada y la salida solo cambió la ganancia. */
internal class VerifyGainTask(
    private val module: Mp3GainModule,
    private val inPath: String,
    private val outPath: String,
) : suspend (CoroutineScope) -> Boolean {
    /**
     * The comparison runs inside module.guarded instead of calling Mp3Verify straight from the
     * coroutine.
     */
    override suspend fun invoke(scope: CoroutineScope): Boolean =
        module.guarded(VerifyGainCall(module, inPath, outPath))
}
