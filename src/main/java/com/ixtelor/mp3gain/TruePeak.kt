package com.ixtelor.mp3gain

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.log10
import kotlin.math.sin

/**
 * True-peak analyser, computed by 4x oversampling with a polyphase FIR
 * (12 taps per phase).
 */
class TruePeak : PcmSink {

    private var channels = 0
    private var samplePeak = 0.0
    private var truePeak = 0.0

    // Per-channel history of the most recent TAPS input samples.
    private lateinit var hist: Array<DoubleArray>

    override fun onFormat(sampleRate: Int, channels: Int) {
        this.channels = channels
        // The history restarts at zero on each format, but both peaks keep accumulating.
        hist = Array(channels) { DoubleArray(TAPS) }
    }

    override fun onSamples(interleaved: FloatArray, frames: Int) {
        var idx = 0
        for (f in 0 until frames) {
            for (ch in 0 until channels) {
                val x = interleaved[idx++].toDouble()
                val ax = abs(x)
                if (ax > samplePeak) samplePeak = ax
                val h = hist[ch]
                // shift in the new sample
                System.arraycopy(h, 1, h, 0, TAPS - 1)
                h[TAPS - 1] = x
                // interpolate at the three fractional positions between input samples
                for (phase in PHASES) {
                    var acc = 0.0
                    // The newest sample sits at h[11], so each phase interpolates between h[5] and
                    // h[6], about six samples behind the input.
                    for (k in 0 until TAPS) acc += phase[k] * h[k]
                    val av = abs(acc)
                    if (av > truePeak) truePeak = av
                }
            }
        }
        // Interpolated values can fall below the input samples, so this keeps the reported true
        // peak at least as large as the sample peak.
        if (samplePeak > truePeak) truePeak = samplePeak
    }

    fun samplePeakDb(): Double = db(samplePeak)
    fun truePeakDb(): Double = db(truePeak)

    /**
     * Silence gives negative infinity.
     */
    private fun db(v: Double) = if (v <= 0.0) Double.NEGATIVE_INFINITY else 20.0 * log10(v)

    companion object {
        private const val TAPS = 12
        private const val CENTER = 5

        // 4 polyphase sub-filters of a windowed-sinc design. Phase 0 is the input itself
        // and needs no interpolation, so only phases 1..3 are computed.
        private val PHASES: Array<DoubleArray> = Array(3) { m ->
            val frac = (m + 1) / 4.0
            val coeffs = DoubleArray(TAPS) { k ->
                val x = k - (CENTER + frac)
                val sinc = if (x == 0.0) 1.0 else sin(Math.PI * x) / (Math.PI * x)
                val window = 0.5 * (1.0 + cos(Math.PI * x / (TAPS / 2.0)))   // Hann
                sinc * window
            }
            // Normalise each phase to unity DC gain.
            val sum = coeffs.sum()
            // With unity DC gain, a constant input interpolates to the same constant.
            DoubleArray(TAPS) { coeffs[it] / sum }
        }
    }
}
