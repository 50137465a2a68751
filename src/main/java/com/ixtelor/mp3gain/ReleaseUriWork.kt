/*
 * Parses the URI string and hands it, with the module's context, to SafSource.releaseUri.
 */
package com.ixtelor.mp3gain

import android.net.Uri

/** SAF: libera un content:// URI. */
internal class ReleaseUriWork(
    private val module: Mp3GainModule,
    private val uriString: String,
) : () -> Unit {
    override fun invoke() {
        val ctx = module.context()
        SafSource.releaseUri(ctx, Uri.parse(uriString))
    }
}
