/*
 * Returns the hash string that module.guarded yields from a Sha256FileWork over path.
 */
package com.ixtelor.mp3gain

internal class Sha256FileCommand(
    private val module: Mp3GainModule,
    private val path: String,
) {
    operator fun invoke(): String {
        val work = Sha256FileWork(path)
        return module.guarded(work)
    }
}
