/*
 * Analyzes the file at path by first rejecting input in which Mp3Frames.scan finds no frames. It
 * then takes loudness, peak, duration and format figures from module.analyzeWithMargin, reports
 * analyze progress at 1.0, and returns these figures as a map keyed by field name.
 */
package com.ixtelor.mp3gain

internal class AnalyzeWork(
    private val module: Mp3GainModule,
    private val path: String,
) : () -> Map<String, Any?> {
    override fun invoke(): Map<String, Any?> {
        // Validamos el contenido real: sin frames Layer III no es un MP3.
        val bytes = module.readInput(path)
        if (Mp3Frames.scan(bytes).isEmpty()) {
            throw Mp3FormatException("No es un MP3 (Layer III)")
        }
        val r = module.analyzeWithMargin(path)
        module.progress(path, "analyze", 1.0)
        return mapOf(
            "lufs" to r.lufs,
            "peakDb" to r.peakDb,
            "peakKind" to r.peakKind,
            "durationMs" to r.durationMs,
            "sampleRate" to r.sampleRate,
            "channels" to r.channels,
        )
    }
}
