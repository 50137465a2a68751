package com.ixtelor.mp3gain

/** No se pudo abrir el archivo, no tiene pista de audio o falló el decodificador. */
class DecodeException(message: String, cause: Throwable? = null) :
    Mp3GainException("DECODE_FAILED", message, cause)
