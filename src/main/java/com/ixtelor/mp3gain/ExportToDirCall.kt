/*
 * Packages export arguments plus a parent document ID into a no-argument call; the context lookup
 * and URI parsing wait until invocation.
 */
package com.ixtelor.mp3gain

import android.net.Uri

internal class ExportToDirCall(
    private val module: Mp3GainModule,
    private val srcPath: String,
    private val treeUri: String,
    private val parentDocId: String,
    private val displayName: String,
) : () -> Map<String, Any> {
    override fun invoke() =
        SafExport.exportToDir(
            module.context(), srcPath, Uri.parse(treeUri), parentDocId, displayName,
        )
}
