/*
 * No-argument call that returns SafSource's library entries for a tree URI, which is parsed at
 * invocation.
 */
package com.ixtelor.mp3gain

import android.net.Uri

internal class ListLibraryCall(
    private val module: Mp3GainModule,
    private val treeUri: String,
) : () -> List<Map<String, Any>> {
    override fun invoke(): List<Map<String, Any>> =
        SafSource.listLibrary(module.context(), Uri.parse(treeUri))
}
