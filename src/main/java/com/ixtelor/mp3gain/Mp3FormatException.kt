package com.ixtelor.mp3gain

/** Entrada que no es un MP3 procesable, reportada con el código UNSUPPORTED_FORMAT. */
class Mp3FormatException(message: String) : Mp3GainException("UNSUPPORTED_FORMAT", message)
