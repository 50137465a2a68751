/*
 * Builds an AnalyzeWork for path and returns what module.guarded yields from it.
 */
package com.ixtelor.mp3gain

internal class AnalyzeCommand(
    private val module: Mp3GainModule,
    private val path: String,
) {
    operator fun invoke(): Map<String, Any?> {
        val work = AnalyzeWork(module, path)
        return module.guarded(work)
    }
}
