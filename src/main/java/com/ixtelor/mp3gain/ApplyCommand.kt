/*
 * Builds an ApplyWork from the input path, gain steps and output path, and returns what
 * module.guarded yields.
 */
package com.ixtelor.mp3gain

internal class ApplyCommand(
    private val module: Mp3GainModule,
    private val inPath: String,
    private val steps: Int,
    private val outPath: String,
) {
    operator fun invoke(): Map<String, Any?> {
        val work = ApplyWork(module, inPath, steps, outPath)
        return module.guarded(work)
    }
}
