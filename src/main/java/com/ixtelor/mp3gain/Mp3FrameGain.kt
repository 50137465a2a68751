package com.ixtelor.mp3gain

// Ganancia sin recodificar: mueve el global_gain (8 bits) de cada granule y canal
// en la side info; cada paso vale 1.5 dB.
object Mp3FrameGain {

  data class Stats(val framesTouched: Int, val granulesClamped: Int)

  /** Copia de [input] con la ganancia movida [steps] pasos en todos los frames, clamp a 0..255. */
  fun apply(input: ByteArray, steps: Int): Pair<ByteArray, Stats> {
    val out = input.copyOf()
    var framesTouched = 0
    var clamped = 0
    for (f in Mp3Frames.scan(out)) {
      val h = f.header
      val base = (f.offset + h.sideInfoOffset) * 8
      // ISO 11172-3 / 13818-3: MPEG1 = 9 + private (5 mono / 3) + scfsi 4 por canal,
      // 2 granules de 59 bits; MPEG2/2.5 = 8 + private (1 mono / 2), 1 granule de 63 bits.
      val mpeg1 = h.version == 1
      val head = if (mpeg1) 9 + (if (h.channels == 1) 5 else 3) + 4 * h.channels
        else 8 + (if (h.channels == 1) 1 else 2)
      val granules = if (mpeg1) 2 else 1
      val blockBits = if (mpeg1) 59 else 63
      var changed = false
      for (gr in 0 until granules) {
        for (ch in 0 until h.channels) {
          // global_gain sigue a part2_3_length (12) y big_values (9).
          val pos = base + head + (gr * h.channels + ch) * blockBits + 21
          val old = Bits.get(out, pos, 8)
          val wanted = old + steps
          val gain = wanted.coerceIn(0, 255)
          if (gain != wanted) clamped++
          if (gain != old) {
            Bits.set(out, pos, 8, gain)
            changed = true
          }
        }
      }
      if (changed) {
        if (h.hasCrc) Crc16.update(out, f)
        framesTouched++
      }
    }
    return out to Stats(framesTouched, clamped)
  }
}
