/*
 * Decodes the first audio track of a file to normalized float samples and passes them to a
 * PcmSink, using MediaExtractor for input and MediaCodec for decoding. The codec is first
 * configured to request float output. If that configure or start throws, a second codec is opened
 * from a freshly read track format without that request. The loop alternates between queueing
 * input and draining output, picking up output format changes before any samples are read. Every
 * exit path runs cleanup, and the return value reports whether the last output encoding was float.
 */
package com.ixtelor.mp3gain

import android.media.AudioFormat
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.util.Log
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Decodifica cualquier formato de audio soportado por el dispositivo a PCM
 * mediante [MediaExtractor] + [MediaCodec] entregando los samples,
 * normalizados a [-1, 1], a un [PcmSink].
 *
 * Pide salida float (`pcm-encoding`=FLOAT) con fallback automático a PCM
 * 16-bit. El decoder reutiliza un FloatArray interno: el sink NO debe retener
 * el array recibido.
 */
object Decoder {

    private const val TAG = "Mp3Gain"

    /**
     * Copia [count] samples float32 de [buffer] a [dest].
     */
    internal fun readFloatSamples(buffer: ByteBuffer, count: Int, dest: FloatArray) {
        // The float view starts at the buffer's current position and takes the buffer's byte
        // order, so decode must set position and native order before calling this.
        buffer.asFloatBuffer().get(dest, 0, count)
    }

    /**
     * Convierte [count] samples PCM 16-bit de [buffer] a samples normalizados
     * [-1,1] en [dest].
     */
    internal fun readPcm16Samples(buffer: ByteBuffer, count: Int, dest: FloatArray) {
        val shorts = buffer.asShortBuffer()
        // Dividing by 32768 maps -32768 to exactly -1.0 and 32767 to about 0.99997, so no sample
        // leaves [-1, 1].
        for (i in 0 until count) dest[i] = shorts.get(i) / 32768f
    }

    /**
     * Decodifica a float por defecto con fallback a PCM 16-bit.
     * Devuelve true si el decoder entregó float32.
     */
    fun decode(
        path: String,
        sink: PcmSink,
        isCancelled: () -> Boolean,
        onProgress: (Double) -> Unit,
    ): Boolean {
        val extractor = MediaExtractor()
        try {
            extractor.setDataSource(path)
        } catch (e: Exception) {
            // Nothing else holds the extractor yet, so it has to be released here before throwing.
            extractor.release()
            throw DecodeException("No se pudo abrir el archivo: ${e.message}", e)
        }

        var trackIndex = -1
        var format: MediaFormat? = null
        // Only the first track whose MIME starts with "audio/" is selected. Tracks without a MIME
        // are skipped.
        for (i in 0 until extractor.trackCount) {
            val f = extractor.getTrackFormat(i)
            val mime = f.getString(MediaFormat.KEY_MIME) ?: continue
            if (mime.startsWith("audio/")) {
                trackIndex = i
                format = f
                extractor.selectTrack(i)
                break
            }
        }
        if (format == null) {
            extractor.release()
            throw DecodeException("Sin pista de audio")
        }

        // The loop assigns format only after reading a non-null MIME, so this !! cannot fail.
        val mime = format.getString(MediaFormat.KEY_MIME)!!
        // A missing duration leaves 0, which turns off progress reporting later.
        var durationUs = if (format.containsKey(MediaFormat.KEY_DURATION))
            format.getLong(MediaFormat.KEY_DURATION) else 0L

        var sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
        var channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)

        var floatFallbackFired = false
        val codec: MediaCodec = try {
            openCodec(format, extractor, trackIndex, mime, true)
        } catch (e: Exception) {
            // Fallback a PCM 16-bit si el decoder rechaza la salida float.
            floatFallbackFired = true
            try {
                // The float attempt wrote KEY_PCM_ENCODING into the shared format object, which is
                // why openCodec rereads the track format for this attempt.
                openCodec(format, extractor, trackIndex, mime, false)
            } catch (e2: Exception) {
                // Attaches the float failure so both causes travel with the thrown exception.
                e2.addSuppressed(e)
                extractor.release()
                throw DecodeException("Sin decodificador para $mime: ${e2.message} " +
                    "(float también falló: ${e.message})", e2)
            }
        }

        val info = MediaCodec.BufferInfo()
        // Grows only and is reused for every output buffer, which is why a sink must copy data
        // rather than keep the array.
        var scratch = FloatArray(0)
        // Stays at 16-bit unless an output format change reports KEY_PCM_ENCODING.
        var pcmEncoding = AudioFormat.ENCODING_PCM_16BIT
        var sinkFormatNotified = false
        var inputDone = false
        var outputDone = false

        fun cleanup() {
            Log.i(TAG, "decode: pcmEncoding=${if (pcmEncoding == AudioFormat.ENCODING_PCM_FLOAT) "FLOAT" else "PCM16"} " +
                "requestFloat=true floatFallbackFired=$floatFallbackFired")
            // A failing stop is ignored so that release of the codec and extractor still happens.
            try { codec.stop() } catch (_: Exception) {}
            codec.release()
            extractor.release()
        }

        try {
            while (!outputDone) {
                if (isCancelled()) throw CancelledException()

                if (!inputDone) {
                    // The 10 ms timeout keeps the loop returning to the cancellation check.
                    val inIndex = codec.dequeueInputBuffer(10_000L)
                    if (inIndex >= 0) {
                        val inBuf = codec.getInputBuffer(inIndex)!!
                        val size = extractor.readSampleData(inBuf, 0)
                        // A negative size means the extractor is exhausted. One empty buffer
                        // flagged END_OF_STREAM is queued, then input stops.
                        if (size < 0) {
                            codec.queueInputBuffer(inIndex, 0, 0, 0L,
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            inputDone = true
                        } else {
                            codec.queueInputBuffer(inIndex, 0, size, extractor.sampleTime, 0)
                            extractor.advance()
                        }
                    }
                }

                val outIndex = codec.dequeueOutputBuffer(info, 10_000L)
                when {
                    // Other negative indices match no branch, so the loop simply tries again.
                    outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                        val f = codec.outputFormat
                        sampleRate = f.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                        channels = f.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                        if (f.containsKey(MediaFormat.KEY_PCM_ENCODING)) {
                            pcmEncoding = f.getInteger(MediaFormat.KEY_PCM_ENCODING)
                        }
                    }
                    outIndex >= 0 -> {
                        // The sink hears the format once, just before the first samples. Later
                        // format changes do not notify it again.
                        if (!sinkFormatNotified) {
                            sink.onFormat(sampleRate, channels)
                            sinkFormatNotified = true
                        }
                        val outBuf = codec.getOutputBuffer(outIndex)!!
                        outBuf.position(info.offset)
                        outBuf.limit(info.offset + info.size)
                        // The view is limited to the valid bytes and read in native order.
                        outBuf.order(ByteOrder.nativeOrder())

                        val count: Int
                        if (pcmEncoding == AudioFormat.ENCODING_PCM_FLOAT) {
                            // For example, 4608 valid bytes in float give 1152 samples, which is
                            // 576 frames in stereo.
                            count = outBuf.remaining() / 4
                            if (scratch.size < count) scratch = FloatArray(count)
                            readFloatSamples(outBuf, count, scratch)
                        } else {
                            count = outBuf.remaining() / 2
                            if (scratch.size < count) scratch = FloatArray(count)
                            readPcm16Samples(outBuf, count, scratch)
                        }

                        // Frames are samples divided by channels. For example, 4608 bytes of PCM16
                        // give 2304 samples, which is 1152 stereo frames.
                        if (count > 0 && channels > 0) {
                            sink.onSamples(scratch, count / channels)
                        }
                        if (durationUs > 0) {
                            // For example, presentationTimeUs 1.5 s of a 3 s duration reports 0.5.
                            // Out-of-range values are clamped.
                            onProgress((info.presentationTimeUs.toDouble() / durationUs)
                                .coerceIn(0.0, 1.0))
                        }

                        codec.releaseOutputBuffer(outIndex, false)
                        // The end-of-stream buffer's own samples are still delivered before the
                        // loop ends.
                        if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                            outputDone = true
                        }
                    }
                }
            }
        } catch (e: Mp3GainException) {
            // Mp3GainException passes through unchanged. Any other Exception is wrapped in
            // DecodeException, and other Throwables are rethrown, each after cleanup.
            cleanup(); throw e
        } catch (e: Exception) {
            cleanup(); throw DecodeException("Fallo al decodificar: ${e.message}", e)
        } catch (e: Throwable) {
            cleanup(); throw e
        }

        cleanup()
        // The result reflects the encoding the codec reported, not the one requested.
        return pcmEncoding == AudioFormat.ENCODING_PCM_FLOAT
    }

    private fun openCodec(
        format: MediaFormat,
        extractor: MediaExtractor,
        trackIndex: Int,
        mime: String,
        useFloat: Boolean,
    ): MediaCodec {
        val fmt = if (useFloat) format else extractor.getTrackFormat(trackIndex)
        if (useFloat) {
            fmt.setInteger(MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_FLOAT)
        }
        val codec = MediaCodec.createDecoderByType(mime)
        try {
            codec.configure(fmt, null, null, 0)
            codec.start()
        } catch (e: Exception) {
            // Releases the half-configured codec, then rethrows the original failure for decode to
            // handle.
            try { codec.release() } catch (_: Exception) {}
            throw e
        }
        return codec
    }
}
