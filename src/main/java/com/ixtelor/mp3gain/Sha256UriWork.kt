/*
 * Parses the URI string and returns what SafSource.sha256OfUri computes for it with the module's
 * context.
 */
package com.ixtelor.mp3gain

import android.net.Uri

/** SHA-256 de un content:// URI. */
internal class Sha256UriWork(
    private val module: Mp3GainModule,
    private val uriString: String,
) : () -> String {
    override fun invoke(): String {
        val ctx = module.context()
        return SafSource.sha256OfUri(ctx, Uri.parse(uriString))
    }
}
