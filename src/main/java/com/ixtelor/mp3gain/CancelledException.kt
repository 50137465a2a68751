package com.ixtelor.mp3gain

/** Cancelación solicitada por el usuario. */
class CancelledException : Mp3GainException("CANCELLED", "Cancelado por el usuario")
