package com.ixtelor.mp3gain

import kotlin.math.abs

// Detector de clipping: cuenta las muestras con |x| >= 32767/32768 y considera
// que hay clipping a partir de MIN_CLIPPED_SAMPLES.
class ClipDetector : PcmSink {
  companion object {
    /**
     * The largest positive 16-bit sample scaled to float, about 0.99997.
     */
    const val THRESHOLD = 32767.0f / 32768.0f
    const val MIN_CLIPPED_SAMPLES = 8
  }

  private var channels = 0
  /**
   * Accumulates across every onSamples call and is never reset, so each decode needs a new
   * detector.
   */
  private var clipped = 0

  override fun onFormat(sampleRate: Int, channels: Int) {
    this.channels = channels
  }

  override fun onSamples(interleaved: FloatArray, frames: Int) {
    // channels is 0 before onFormat, so no samples are counted until the format is known.
    val total = frames * channels
    var i = 0
    while (i < total) {
      if (abs(interleaved[i]) >= THRESHOLD) clipped++
      i++
    }
  }

  fun hasClipping(): Boolean = clipped >= MIN_CLIPPED_SAMPLES
}
