package com.ixtelor.mp3gain

/**
 * Progreso monotónico y acotado de análisis de loudness.
 *
 * Puro (sin Android/JNI): el análisis principal ocupa [0, MAIN_FRACTION] y el
 * reintento por margen el resto; sólo se emite cuando el avance respecto al
 * último valor emitido alcanza THROTTLE_DELTA.
 */
class AnalyzeProgress(private val onEmit: (Double) -> Unit) {
  /**
   * Starting at -1 makes the first call always emit, since any p in [0, 1] is at least 1 above it.
   */
  private var last = -1.0

  /** Notifica el avance crudo [rawPct] de la pasada vigente; [isMarginRetry] indica el reintento por margen. */
  fun onProgress(isMarginRetry: Boolean, rawPct: Double) {
    // For example, rawPct 0.5 maps to 0.45 in the main pass and to 0.95 in the margin retry.
    val mapped =
      if (isMarginRetry) MAIN_FRACTION + rawPct * (1.0 - MAIN_FRACTION) else rawPct * MAIN_FRACTION
    // Never below the last emitted value, so a retry restarting at raw 0 cannot move progress
    // backwards.
    val p = mapped.coerceAtLeast(last).coerceIn(0.0, 1.0)
    if (p - last >= THROTTLE_DELTA) {
      last = p
      onEmit(p)
    }
  }

  companion object {
    /** Fracción que ocupa el análisis principal; el reintento por margen ocupa el resto. */
    const val MAIN_FRACTION = 0.9
    /** Umbral mínimo de avance respecto al último emitido para disparar un evento. */
    const val THROTTLE_DELTA = 0.02
  }
}
