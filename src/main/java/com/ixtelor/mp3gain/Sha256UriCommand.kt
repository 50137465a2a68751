/*
 * Returns the string that module.guarded yields from a Sha256UriWork over the URI string.
 */
package com.ixtelor.mp3gain

internal class Sha256UriCommand(
    private val module: Mp3GainModule,
    private val uriString: String,
) {
    operator fun invoke(): String {
        val work = Sha256UriWork(module, uriString)
        return module.guarded(work)
    }
}
