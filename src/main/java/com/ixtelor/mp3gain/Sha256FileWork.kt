package com.ixtelor.mp3gain

/** SHA-256 de un fichero local. */
internal class Sha256FileWork(
    private val path: String,
) : () -> String {
    /**
     * Needs no module context because the source is a local path.
     */
    override fun invoke(): String = SafSource.sha256OfFile(path)
}
