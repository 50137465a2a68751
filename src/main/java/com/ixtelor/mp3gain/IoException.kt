package com.ixtelor.mp3gain

/** Falla de entrada/salida, reportada con el código IO_ERROR. */
class IoException(message: String) : Mp3GainException("IO_ERROR", message)
