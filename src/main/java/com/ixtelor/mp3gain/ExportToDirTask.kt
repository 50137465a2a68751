/*
 * Suspend wrapper that builds an ExportToDirCall from the same five arguments, in the same order,
 * and returns whatever module.guarded yields for it.
 */
package com.ixtelor.mp3gain

import kotlinx.coroutines.CoroutineScope

internal class ExportToDirTask(
    private val module: Mp3GainModule,
    private val srcPath: String,
    private val treeUri: String,
    private val parentDocId: String,
    private val displayName: String,
) : suspend (CoroutineScope) -> Map<String, Any> {
    override suspend fun invoke(scope: CoroutineScope): Map<String, Any> =
        module.guarded(ExportToDirCall(module, srcPath, treeUri, parentDocId, displayName))
}
