package com.ixtelor.mp3gain

/**
 * Verifies that two byte streams differ only inside the side info of each frame.
 * Frame offsets and headers must match, and every byte between frames, in the 4 header bytes,
 * after the side info up to the end of the frame, and after the last frame must be identical.
 * Purely synchronous.
 */
object Mp3Verify {
  fun onlyGainChanged(a: ByteArray, b: ByteArray): Boolean {
    // Arrays of different length can never match, so scanning is skipped.
    if (a.size != b.size) return false
    val fa = Mp3Frames.scan(a)
    val fb = Mp3Frames.scan(b)
    if (fa.size != fb.size) return false
    var pos = 0
    for (i in fa.indices) {
      val x = fa[i]
      val y = fb[i]
      // Equal offsets let every range below index both arrays the same way.
      if (x.offset != y.offset || x.header != y.header) return false
      // bytes previous to the frame: pos .. x.offset
      if (!same(a, b, pos, x.offset)) return false
      // header (4 bytes) must not change
      if (!same(a, b, x.offset, x.offset + 4)) return false
      // everything after the side info, up to the end of the frame
      if (!same(a, b, x.offset + x.header.sideInfoOffset + x.header.sideInfoSize, x.offset + x.header.frameLength)) return false
      // The next gap starts where this frame ends, e.g. offset 417 plus length 418 gives 835.
      pos = x.offset + x.header.frameLength
    }
    return same(a, b, pos, a.size) // trailing bytes
  }

  private fun same(a: ByteArray, b: ByteArray, from: Int, to: Int): Boolean {
    // An empty range (from >= to) counts as equal.
    for (k in from until to) if (a[k] != b[k]) return false
    return true
  }
}
