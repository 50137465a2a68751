package com.ixtelor.mp3gain

/** Reparte cada bloque decodificado a varios sinks (un barrido, varios análisis). */
class FanOutSink(private val sinks: List<PcmSink>) : PcmSink {
    constructor(vararg sinks: PcmSink) : this(sinks.toList())

    override fun onFormat(sampleRate: Int, channels: Int) {
        for (s in sinks) s.onFormat(sampleRate, channels)
    }

    override fun onSamples(interleaved: FloatArray, frames: Int) {
        // All sinks share one array in list order, so changes made by one sink are seen by the
        // later ones.
        for (s in sinks) s.onSamples(interleaved, frames)
    }
}
