package com.ixtelor.mp3gain

/** Failure to open the input, reported with the code OPEN_FAILED. */
class OpenFailedException(message: String) : Mp3GainException("OPEN_FAILED", message)
