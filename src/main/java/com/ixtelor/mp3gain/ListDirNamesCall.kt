/*
 * No-argument call that lists names under the given parent document ID of a tree, parsing the tree
 * URI when invoked.
 */
package com.ixtelor.mp3gain

import android.net.Uri

internal class ListDirNamesCall(
    private val module: Mp3GainModule,
    private val treeUri: String,
    private val parentDocId: String,
) : () -> List<String> {
    override fun invoke() =
        SafExport.listDirNames(module.context(), Uri.parse(treeUri), parentDocId)
}
