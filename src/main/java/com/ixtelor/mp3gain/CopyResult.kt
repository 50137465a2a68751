package com.ixtelor.mp3gain

/** Tamaño y SHA-256 de una copia. */
data class CopyResult(val size: Long, val sha256: String)
