package com.ixtelor.mp3gain

import kotlin.math.roundToInt

/** Pure function (double) -> Int 0..100, coerceIn defensive. */
object NotificationProgress {
  fun toPercent(pct: Double): Int {
    // roundToInt throws on NaN, so NaN is mapped to 0 before it.
    if (pct.isNaN()) return 0
    // Input is a fraction: 0.456 gives 46, and 1.2 clamps to 100.
    return (pct * 100.0).roundToInt().coerceIn(0, 100)
  }
}
