/*
 * Reads both files through the module and asks Mp3Verify whether only the gain differs.
 */
package com.ixtelor.mp3gain

internal class VerifyGainCall(
    private val module: Mp3GainModule,
    private val inPath: String,
    private val outPath: String,
) : () -> Boolean {
    override fun invoke() =
        Mp3Verify.onlyGainChanged(module.readInput(inPath), module.readInput(outPath))
}
