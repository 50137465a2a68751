package com.ixtelor.mp3gain

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

// Orquestación del clipping y su margen: medir loudness, true-peak y clipping en
// un solo decode; si hay clipping, aplicar un paso de ganancia de -4 (y -8 si
// vuelve a clipear) sobre los frames, re-medir la copia atenuada y compensar el
// resultado con el margen en dB (1.5 dB por paso). Si aún con -8 clipea, se usa
// esa medición aceptando el clipping residual.
object ClipMarginAnalyzer {

  /** Pasos de ganancia a intentar, en ese orden. */
  val MARGIN_STEPS = intArrayOf(-4, -8)

  data class Outcome(
    val result: Analyzer.Result,
    /** dB de margen del intento que prevaleció (0 si no hubo clipping o no se aplicó margen). */
    val marginDb: Double,
    /** Granos recortados al aplicar la ganancia del intento que prevaleció. */
    val granulesClamped: Int,
  )

  /**
   * @param path archivo a analizar.
   * @param input bytes del archivo original, leídos sólo si hace falta el margen.
   * @param decode corre el decoder sobre `path` repartiendo PCM a la sink; con true no se intenta el margen.
   * @param tempFileFor archivo temporal donde escribir el intento de cada paso.
   * @param writeTemp persiste los bytes del intento (default: archivo en disco).
   * @param deleteTemp limpia el intento SIEMPRE (default: borra el archivo).
   */
  fun analyze(
    path: String,
    input: () -> ByteArray,
    decode: (path: String, sink: PcmSink) -> Boolean,
    tempFileFor: (steps: Int) -> File,
    writeTemp: (File, ByteArray) -> Unit =
      { f, b -> FileOutputStream(f).use { it.write(b) } },
    deleteTemp: (File) -> Unit = { it.delete() },
    onLog: (String) -> Unit = {},
  ): Outcome {
    val analyzer = Analyzer()
    val detector = ClipDetector()
    // A margin is tried only when decode returns false and at least MIN_CLIPPED_SAMPLES clipped.
    if (!decode(path, FanOutSink(analyzer, detector)) && detector.hasClipping()) {
      // Los bytes originales sólo se leen si hace falta el margen; si no se pueden
      // leer, se mide sin margen.
      val original =
        try {
          input()
        } catch (e: Exception) {
          // Only read failures fall back to the plain measurement; any other exception propagates.
          if (e !is IOException && e !is IoException) throw e
          onLog("no se pudo releer el archivo original para el margen, se mide sin margen: ${e.message}")
          return Outcome(analyzer.result(), 0.0, 0)
        }
      var last: Analyzer.Result? = null
      var lastMargin = 0.0
      var lastClamped = 0
      for ((i, steps) in MARGIN_STEPS.withIndex()) {
        val temp = tempFileFor(steps)
        try {
          // Each step attenuates the original bytes, so -8 is applied to the source, not to the -4
          // copy.
          val (bytes, applied) = Mp3FrameGain.apply(original, steps)
          writeTemp(temp, bytes)
          // A fresh analyzer and detector per step keep earlier counts from carrying over.
          val a2 = Analyzer()
          val d2 = ClipDetector()
          decode(temp.absolutePath, FanOutSink(a2, d2))
          last = a2.result()
          // Each gain step is worth 1.5 dB: -4 gives 6.0 dB and -8 gives 12.0 dB.
          lastMargin = 1.5 * -steps
          lastClamped = applied.granulesClamped
          if (!d2.hasClipping()) break
          // En el último paso se acepta el clipping residual.
          if (i == MARGIN_STEPS.lastIndex) break
        } catch (e: IOException) {
          onLog("sin espacio para la copia temporal de margen, se mide sin margen: ${e.message}")
          return Outcome(analyzer.result(), 0.0, 0)
        } catch (e: DecodeException) {
          onLog("fallo al decodificar la copia atenuada, se mide sin margen: ${e.message}")
          return Outcome(analyzer.result(), 0.0, 0)
        } finally {
          // Runs on break and on the early returns from the catches as well, so no temp copy is
          // left behind.
          deleteTemp(temp)
        }
      }
      // last is null only if no step produced a measurement.
      val r = last ?: return Outcome(analyzer.result(), 0.0, 0)
      // The margin is added back so the result matches the unattenuated file; for example, -20
      // LUFS measured at -4 reports -14 LUFS.
      return Outcome(
          r.copy(lufs = r.lufs + lastMargin, peakDb = r.peakDb + lastMargin),
          lastMargin,
          lastClamped,
      )
    }
    return Outcome(analyzer.result(), 0.0, 0)
  }
}
