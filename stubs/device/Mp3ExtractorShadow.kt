// Device stand-in under Robolectric: the device's MP3 extractor and decoder. An MP3 given to
// MediaExtractor.setDataSource(path) is decoded with JLayer (javazoom:jlayer); its 16-bit PCM is
// served as the extractor's one audio/mpeg track, and an audio/mpeg MediaCodec (Robolectric's
// ShadowMediaCodec) hands it on, reporting 16-bit output as a decoder without float support does.
// A file with no decodable frame fails in setDataSource, as on a device.
package stubs.device

import android.media.AudioFormat
import android.media.MediaExtractor
import android.media.MediaFormat
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import javazoom.jl.decoder.Bitstream
import javazoom.jl.decoder.SampleBuffer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaCodec

@Implements(MediaExtractor::class)
class Mp3ExtractorShadow {
  private var pcm = ByteArray(0)
  private var sampleRate = 0
  private var channels = 0
  private var position = 0
  private var lastRead = 0

  @Implementation
  fun setDataSource(path: String) {
    val out = ByteArrayOutputStream()
    val bitstream = Bitstream(File(path).inputStream().buffered())
    val decoder = javazoom.jl.decoder.Decoder()
    try {
      while (true) {
        val header = bitstream.readFrame() ?: break
        val samples = decoder.decodeFrame(header, bitstream) as SampleBuffer
        val bytes = ByteBuffer.allocate(samples.bufferLength * 2).order(ByteOrder.nativeOrder())
        bytes.asShortBuffer().put(samples.buffer, 0, samples.bufferLength)
        out.write(bytes.array())
        sampleRate = decoder.outputFrequency
        channels = decoder.outputChannels
        bitstream.closeFrame()
      }
    } catch (e: Exception) {
      // Like a device decoder, a damaged tail ends the stream; nothing decoded is a failure.
      if (out.size() == 0) throw IOException("Failed to instantiate extractor: ${e.message}", e)
    } finally {
      bitstream.close()
    }
    if (out.size() == 0) throw IOException("Failed to instantiate extractor.")
    pcm = out.toByteArray()
    position = 0
    ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_MPEG, ShadowMediaCodec.CodecConfig(INPUT_BYTES, INPUT_BYTES, Pcm16Codec))
  }

  @Implementation
  fun getTrackCount(): Int = if (channels > 0) 1 else 0

  @Implementation
  fun getTrackFormat(index: Int): MediaFormat =
    MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_MPEG, sampleRate, channels).apply {
      setLong(MediaFormat.KEY_DURATION, microsAt(pcm.size))
    }

  @Implementation
  fun selectTrack(index: Int) {}

  @Implementation
  fun readSampleData(buffer: ByteBuffer, offset: Int): Int {
    if (position >= pcm.size) return -1
    lastRead = minOf(buffer.capacity() - offset, pcm.size - position)
    buffer.position(offset)
    buffer.put(pcm, position, lastRead)
    return lastRead
  }

  @Implementation
  fun advance(): Boolean {
    position += lastRead
    lastRead = 0
    return position < pcm.size
  }

  @Implementation
  fun getSampleTime(): Long = if (position >= pcm.size) -1 else microsAt(position)

  @Implementation
  fun release() {
    pcm = ByteArray(0)
  }

  private fun microsAt(byteOffset: Int): Long = byteOffset / (2L * channels) * 1_000_000 / sampleRate

  /** Passes the PCM through and reports it as 16-bit, whatever encoding was asked for. */
  private object Pcm16Codec : ShadowMediaCodec.CodecConfig.Codec {
    override fun process(input: ByteBuffer, output: ByteBuffer) {
      output.put(input)
    }

    override fun onConfigured(format: MediaFormat, surface: android.view.Surface?, crypto: android.media.MediaCrypto?, flags: Int) {
      format.setInteger(MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_16BIT)
    }
  }

  private companion object {
    // Whole frames for mono and stereo 16-bit PCM.
    const val INPUT_BYTES = 8192
  }
}
