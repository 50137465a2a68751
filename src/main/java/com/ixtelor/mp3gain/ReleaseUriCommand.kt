/*
 * Runs a ReleaseUriWork for the URI string through module.guarded and discards any result.
 */
package com.ixtelor.mp3gain

internal class ReleaseUriCommand(
    private val module: Mp3GainModule,
    private val uriString: String,
) {
    operator fun invoke() {
        val work = ReleaseUriWork(module, uriString)
        module.guarded(work)
    }
}
