package com.ixtelor.mp3gain

// Recorre los frames de capa III de un archivo en memoria.
object Mp3Frames {
  /**
   * Frames in file order. An ID3v2 tag at the start is skipped by its declared size; any byte that
   * starts no complete frame (junk, trailing tags) is stepped over.
   */
  fun scan(bytes: ByteArray): List<FrameInfo> {
    val frames = ArrayList<FrameInfo>()
    var pos = id3v2Size(bytes)
    while (pos + 4 <= bytes.size) {
      val header = FrameHeader.parse(bytes, pos)
      if (header != null && pos + header.frameLength <= bytes.size) {
        frames.add(FrameInfo(pos, header))
        pos += header.frameLength
      } else {
        pos++
      }
    }
    return frames
  }

  /** Tamaño total del tag ID3v2 inicial (header, cuerpo y footer), o 0 si no hay. */
  private fun id3v2Size(b: ByteArray): Int {
    if (b.size < 10 || b[0] != 'I'.code.toByte() || b[1] != 'D'.code.toByte() || b[2] != '3'.code.toByte()) return 0
    // Synchsafe: 7 bits útiles por byte.
    var size = 0
    for (i in 6..9) size = (size shl 7) or (b[i].toInt() and 0x7F)
    val footer = if (b[5].toInt() and 0x10 != 0) 10 else 0
    return (10 + size + footer).coerceAtMost(b.size)
  }
}
