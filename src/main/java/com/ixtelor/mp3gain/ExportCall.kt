/*
 * Packages export arguments into a no-argument call; the context lookup and tree URI parsing
 * happen only when it is invoked.
 */
package com.ixtelor.mp3gain

import android.net.Uri

internal class ExportCall(
    private val module: Mp3GainModule,
    private val srcPath: String,
    private val treeUri: String,
    private val displayName: String,
) : () -> Map<String, Any> {
    override fun invoke() =
        SafExport.export(module.context(), srcPath, Uri.parse(treeUri), displayName)
}
