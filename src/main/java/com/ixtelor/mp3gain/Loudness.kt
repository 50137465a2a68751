package com.ixtelor.mp3gain

import kotlin.math.PI
import kotlin.math.log10
import kotlin.math.pow
import kotlin.math.tan

/**
 * Loudness integrado (LUFS) según ITU-R BS.1770-4: filtro K para la frecuencia del stream,
 * bloques de 400 ms con 75 % de solape, peso 1.0 por canal, compuerta absoluta de -70 LUFS y
 * relativa de -10 LU. Silencio da menos infinito.
 */
class Loudness : PcmSink {
  private var channels = 0
  // Estado de las dos etapas biquad por canal: x1, x2, y1, y2 de cada una.
  private lateinit var state: Array<DoubleArray>
  private var shelf = DoubleArray(5)
  private var highPass = DoubleArray(5)
  /** Muestras por paso de 100 ms; un bloque son 4 pasos. */
  private var hop = 0
  private var inHop = 0
  private var hopEnergy = 0.0
  private val lastHops = DoubleArray(4)
  private var hopsSeen = 0
  /** Energía media (suma de canales) de cada bloque de 400 ms. */
  private var blocks = DoubleArray(256)
  private var blockCount = 0

  override fun onFormat(sampleRate: Int, channels: Int) {
    this.channels = channels
    state = Array(channels) { DoubleArray(8) }
    hop = (sampleRate + 5) / 10
    // Etapa 1: shelving de alta frecuencia (+4 dB); etapa 2: pasa-altos RLB.
    shelf = run {
      val k = tan(PI * 1681.974450955533 / sampleRate)
      val q = 0.7071752369554196
      val vh = 10.0.pow(3.999843853973347 / 20.0)
      val vb = vh.pow(0.4996667741545416)
      val a0 = 1.0 + k / q + k * k
      doubleArrayOf(
        (vh + vb * k / q + k * k) / a0, 2.0 * (k * k - vh) / a0, (vh - vb * k / q + k * k) / a0,
        2.0 * (k * k - 1.0) / a0, (1.0 - k / q + k * k) / a0,
      )
    }
    highPass = run {
      val k = tan(PI * 38.13547087602444 / sampleRate)
      val q = 0.5003270373238773
      val a0 = 1.0 + k / q + k * k
      doubleArrayOf(1.0, -2.0, 1.0, 2.0 * (k * k - 1.0) / a0, (1.0 - k / q + k * k) / a0)
    }
  }

  override fun onSamples(interleaved: FloatArray, frames: Int) {
    var idx = 0
    for (f in 0 until frames) {
      for (ch in 0 until channels) {
        val s = state[ch]
        val y = biquad(highPass, s, 4, biquad(shelf, s, 0, interleaved[idx++].toDouble()))
        hopEnergy += y * y
      }
      if (++inHop == hop) endHop()
    }
  }

  private fun biquad(c: DoubleArray, s: DoubleArray, o: Int, x: Double): Double {
    val y = c[0] * x + c[1] * s[o] + c[2] * s[o + 1] - c[3] * s[o + 2] - c[4] * s[o + 3]
    s[o + 1] = s[o]; s[o] = x
    s[o + 3] = s[o + 2]; s[o + 2] = y
    return y
  }

  private fun endHop() {
    lastHops[hopsSeen % 4] = hopEnergy
    hopsSeen++
    hopEnergy = 0.0
    inHop = 0
    if (hopsSeen >= 4) {
      if (blockCount == blocks.size) blocks = blocks.copyOf(blockCount * 2)
      blocks[blockCount++] = lastHops.sum() / (4.0 * hop)
    }
  }

  private fun lufs(energy: Double) = -0.691 + 10.0 * log10(energy)

  fun integratedLufs(): Double {
    val absolute = (0 until blockCount).map { blocks[it] }.filter { lufs(it) > -70.0 }
    if (absolute.isEmpty()) return Double.NEGATIVE_INFINITY
    val relative = lufs(absolute.average()) - 10.0
    val gated = absolute.filter { lufs(it) > relative }
    return if (gated.isEmpty()) Double.NEGATIVE_INFINITY else lufs(gated.average())
  }
}
