package com.ixtelor.mp3gain

/** Frame de capa III hallado en [offset] (byte del sync) con su header parseado. */
data class FrameInfo(val offset: Int, val header: FrameHeader)
