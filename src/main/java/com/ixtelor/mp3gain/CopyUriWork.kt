package com.ixtelor.mp3gain

import android.net.Uri

/** SAF: copia un content:// URI a un fichero de trabajo. */
internal class CopyUriWork(
    private val module: Mp3GainModule,
    private val uriString: String,
    private val path: String,
) : () -> Map<String, Any?> {
    override fun invoke(): Map<String, Any?> {
        val ctx = module.context()
        // Parses uriString here; path names the working file that receives the copy.
        return SafSource.copyUriToFile(ctx, Uri.parse(uriString), path)
    }
}
