package com.ixtelor.mp3gain

import android.net.Uri

/** SAF: escribe un fichero de trabajo de vuelta a un content:// URI. */
internal class WriteUriWork(
    private val module: Mp3GainModule,
    private val path: String,
    private val uriString: String,
) : () -> Unit {
    override fun invoke() {
        val ctx = module.context()
        // Copies the local file at path to the parsed content URI.
        SafSource.writeFileToUri(ctx, path, Uri.parse(uriString))
    }
}
