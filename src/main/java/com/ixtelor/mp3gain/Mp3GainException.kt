package com.ixtelor.mp3gain

/** Falla con código propio; guarded lo lleva tal cual al lado JS. */
open class Mp3GainException(val code: String, message: String, cause: Throwable? = null) :
    Exception(message, cause)
