package com.ixtelor.mp3gain

// Orquestador de análisis de loudness: recibe fragmentos PCM intercalados y los
// reparte a Loudness y TruePeak. Producto final = LUFS integrado + true-peak dBTP
// + duración. El campo peakKind vale "true" porque el pico medido es true-peak.
class Analyzer : PcmSink {
  private val loudness = Loudness()
  private val peak = TruePeak()
  /**
   * Stays 0 until onFormat; result() then reports a duration of 0 instead of dividing by zero.
   */
  private var sampleRate = 0
  private var channels = 0
  /**
   * Counts frames (samples per channel), not interleaved values.
   */
  private var frames = 0L

  override fun onFormat(sampleRate: Int, channels: Int) {
    this.sampleRate = sampleRate
    this.channels = channels
    loudness.onFormat(sampleRate, channels)
    peak.onFormat(sampleRate, channels)
  }

  /**
   * onFormat must come first so both meters know the layout before any samples arrive.
   */
  override fun onSamples(interleaved: FloatArray, frames: Int) {
    loudness.onSamples(interleaved, frames)
    peak.onSamples(interleaved, frames)
    this.frames += frames
  }

  data class Result(
    val lufs: Double,
    val peakDb: Double,
    val peakKind: String,
    val durationMs: Long,
    val sampleRate: Int,
    val channels: Int,
  )

  /**
   * frames is a Long, so frames * 1000 does not overflow on long files. For example, 441000 frames
   * at 44100 Hz give 10000 ms.
   */
  fun result(): Result = Result(
    lufs = loudness.integratedLufs(),
    peakDb = peak.truePeakDb(),
    peakKind = "true",
    durationMs = if (sampleRate > 0) (frames * 1000 / sampleRate) else 0L,
    sampleRate = sampleRate,
    channels = channels,
  )
}
