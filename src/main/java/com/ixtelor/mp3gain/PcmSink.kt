package com.ixtelor.mp3gain

/** Streaming sink for decoded PCM. */
interface PcmSink {
  /** Reports the sample rate and channel count of the stream. */
  fun onFormat(sampleRate: Int, channels: Int)

  /** interleaved holds frames * channels samples. */
  fun onSamples(interleaved: FloatArray, frames: Int)
}
