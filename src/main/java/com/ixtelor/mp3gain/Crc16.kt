package com.ixtelor.mp3gain

/** CRC opcional del MP3 (CRC-16, poly 0x8005), que cubre los últimos 2 bytes
 *  del header y la side info del frame. */
object Crc16 {
    /**
     * Starts at 0xFFFF and shifts in data bits MSB first. The poly is XORed in only when the data
     * bit differs from the bit shifted out.
     */
    fun compute(buf: ByteArray, f: FrameInfo): Int {
        var crc = 0xFFFF
        fun feed(byte: Int) {
            for (i in 7 downTo 0) {
                val bit = (crc shr 15) and 1
                crc = (crc shl 1) and 0xFFFF
                if (((byte shr i) and 1) xor bit == 1) crc = crc xor 0x8005
            }
        }
        // Only header bytes 2 and 3 are covered; the sync bytes 0 and 1 are skipped.
        feed(buf[f.offset + 2].toInt() and 0xFF)
        feed(buf[f.offset + 3].toInt() and 0xFF)
        // This is 4 header bytes plus 2 CRC bytes, so it assumes the frame carries a CRC.
        val sideInfoOffset = f.offset + 6
        for (i in 0 until f.header.sideInfoSize) {
            feed(buf[sideInfoOffset + i].toInt() and 0xFF)
        }
        return crc
    }

    /** Recalcula el CRC tras modificar la side info y lo escribe
     *  big-endian (MSB primero). */
    fun update(buf: ByteArray, f: FrameInfo) {
        val crc = compute(buf, f)
        buf[f.offset + 4] = ((crc shr 8) and 0xFF).toByte()
        buf[f.offset + 5] = (crc and 0xFF).toByte()
    }

    /** ¿El CRC almacenado coincide con el recalculado? */
    fun matches(buf: ByteArray, f: FrameInfo): Boolean {
        val stored = ((buf[f.offset + 4].toInt() and 0xFF) shl 8) or
                (buf[f.offset + 5].toInt() and 0xFF)
        return stored == compute(buf, f)
    }
}
