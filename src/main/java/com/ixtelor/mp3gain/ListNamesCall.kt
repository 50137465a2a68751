/*
 * No-argument call that returns SafExport's name list for a tree URI parsed at invocation.
 */
package com.ixtelor.mp3gain

import android.net.Uri

internal class ListNamesCall(
    private val module: Mp3GainModule,
    private val treeUri: String,
) : () -> List<String> {
    override fun invoke() =
        SafExport.listNames(module.context(), Uri.parse(treeUri))
}
