/*
 * Reads the input and passes it with steps to Mp3FrameGain.apply. It writes the returned bytes to
 * outPath, reporting progress at 0.2, 0.7 and 1.0. It returns the requested steps with the frame
 * and clamp counts from the stats.
 */
package com.ixtelor.mp3gain

import java.io.File
import java.io.FileOutputStream

internal class ApplyWork(
    private val module: Mp3GainModule,
    private val inPath: String,
    private val steps: Int,
    private val outPath: String,
) : () -> Map<String, Any?> {
    override fun invoke(): Map<String, Any?> {
        val data = module.readInput(inPath)
        module.progress(inPath, "apply", 0.2)
        val (out, stats) = Mp3FrameGain.apply(data, steps)
        // The cancel flag is checked once, after the gain pass and before any write, so a cancel
        // here leaves outPath unwritten.
        if (module.cancelled) throw CancelledException()
        module.progress(inPath, "apply", 0.7)
        // fsync del mismo descriptor que escribió antes de dar el resultado por bueno.
        val outFile = File(outPath)
        outFile.parentFile?.mkdirs()
        FileOutputStream(outFile).use { os ->
            os.write(out)
            os.fd.sync()
        }
        module.progress(inPath, "apply", 1.0)
        return mapOf(
            "outPath" to outPath,
            "stepsApplied" to steps,
            "framesTouched" to stats.framesTouched,
            "granulesClamped" to stats.granulesClamped,
        )
    }
}
