package com.ixtelor.mp3gain

/** Header de un frame MP3 de capa III. */
data class FrameHeader(
    val version: Int,          // 1 = MPEG1, 2 = MPEG2, 25 = MPEG2.5
    val hasCrc: Boolean,       // los 2 bytes de CRC preceden a la side info
    val bitrateKbps: Int,
    val sampleRate: Int,
    val padding: Boolean,
    val channels: Int,
    val frameLength: Int,      // bytes totales incl. sync y padding
) {
    /** Tamaño de la side info: MPEG1 32 (stereo) / 17 (mono);
     *  MPEG2/2.5 17 / 9. */
    val sideInfoSize: Int get() = when {
        version == 1 -> if (channels == 1) 17 else 32
        else -> if (channels == 1) 9 else 17
    }

    /** Offset de la side info relativo al inicio del frame (header + CRC opcional). */
    val sideInfoOffset: Int get() = (if (hasCrc) 2 else 0) + 4

    companion object {
        private val BITRATES_V1 = intArrayOf(
            0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, -1)
        private val BITRATES_V2 = intArrayOf(
            0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, -1)
        private val RATES_V1 = intArrayOf(44100, 48000, 32000, -1)
        private val RATES_V2 = intArrayOf(22050, 24000, 16000, -1)
        private val RATES_V25 = intArrayOf(11025, 12000, 8000, -1)

        /** Parsea el header en [pos], o null si no hay un header MP3 válido
         *  (sync, versión, capa III, bitrate y sampling rate todos válidos). */
        fun parse(buf: ByteArray, pos: Int): FrameHeader? {
            // All 4 header bytes from pos must be present.
            if (pos < 0 || pos + 4 > buf.size) return null
            val b1 = buf[pos + 1].toInt() and 0xFF
            val b2 = buf[pos + 2].toInt() and 0xFF
            val b3 = buf[pos + 3].toInt() and 0xFF
            // There are 11 sync bits: all of byte 0 and the top 3 bits of byte 1.
            if (buf[pos].toInt() and 0xFF != 0xFF || b1 and 0xE0 != 0xE0) return null
            val version = when ((b1 shr 3) and 3) {
                3 -> 1
                2 -> 2
                0 -> 25
                else -> return null               // reservado
            }
            // A layer field value of 1 means Layer III.
            if ((b1 shr 1) and 3 != 1) return null   // no es capa III
            val hasCrc = b1 and 1 == 0             // bit 0 "protection bit" = 0 → CRC presente
            val bitrate = (if (version == 1) BITRATES_V1 else BITRATES_V2)[(b2 shr 4) and 0xF]
            // Index 0 (free format) and index 15 (bad) are both rejected.
            if (bitrate <= 0) return null
            val sampleRate = when (version) {
                1 -> RATES_V1
                2 -> RATES_V2
                else -> RATES_V25
            }[(b2 shr 2) and 3]
            // Sampling rate index 3 is reserved and maps to -1.
            if (sampleRate <= 0) return null
            val padding = b2 and 2 != 0
            // Channel mode 3 is single channel; every other mode counts as 2.
            val channels = if ((b3 shr 6) and 3 == 3) 1 else 2
            // Example: MPEG1 at 128 kbps and 44100 Hz gives 144*128000/44100 = 417 after
            // truncation, or 418 with padding. MPEG2/2.5 use 72 because their frames hold half the
            // samples.
            val length = (if (version == 1) 144 else 72) * bitrate * 1000 / sampleRate +
                    if (padding) 1 else 0
            return FrameHeader(version, hasCrc, bitrate, sampleRate, padding, channels, length)
        }
    }
}
