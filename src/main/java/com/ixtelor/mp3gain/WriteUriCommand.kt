/*
 * Runs a WriteUriWork for path and the URI string through module.guarded.
 */
package com.ixtelor.mp3gain

internal class WriteUriCommand(
    private val module: Mp3GainModule,
    private val path: String,
    private val uriString: String,
) {
    operator fun invoke() {
        val work = WriteUriWork(module, path, uriString)
        module.guarded(work)
    }
}
