/*
 * Reads and writes n-bit unsigned fields at any bit offset in a byte array, most significant bit
 * first.
 */
package com.ixtelor.mp3gain

// Lector/escritor de bits MSB-first.
object Bits {
  fun get(buf: ByteArray, bitPos: Int, n: Int): Int {
    var r = 0
    for (i in 0 until n) {
      val p = bitPos + i
      // Position 0 is a byte's top bit: position 10 reads byte 1 shifted right by 5.
      val bit = (buf[p ushr 3].toInt() shr (7 - (p and 7))) and 1
      r = (r shl 1) or bit
    }
    return r
  }

  fun set(buf: ByteArray, bitPos: Int, n: Int, value: Int) {
    for (i in 0 until n) {
      val p = bitPos + i
      val byte = p ushr 3
      val mask = 1 shl (7 - (p and 7))
      val bit = (value shr (n - 1 - i)) and 1
      buf[byte] = (if (bit == 1) buf[byte].toInt() or mask else buf[byte].toInt() and mask.inv()).toByte()
    }
  }
}
