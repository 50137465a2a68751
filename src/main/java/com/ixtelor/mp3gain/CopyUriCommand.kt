/*
 * Builds a CopyUriWork for the URI string and target path and returns what module.guarded yields.
 */
package com.ixtelor.mp3gain

internal class CopyUriCommand(
    private val module: Mp3GainModule,
    private val uriString: String,
    private val path: String,
) {
    operator fun invoke(): Map<String, Any?> {
        val work = CopyUriWork(module, uriString, path)
        return module.guarded(work)
    }
}
