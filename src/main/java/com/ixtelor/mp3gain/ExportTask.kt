/*
 * Suspend wrapper that builds an ExportCall from its arguments, runs it through module.guarded and
 * returns that call's result map.
 */
package com.ixtelor.mp3gain

import kotlinx.coroutines.CoroutineScope

internal class ExportTask(
    private val module: Mp3GainModule,
    private val srcPath: String,
    private val treeUri: String,
    private val displayName: String,
) : suspend (CoroutineScope) -> Map<String, Any> {
    override suspend fun invoke(scope: CoroutineScope): Map<String, Any> =
        module.guarded(ExportCall(module, srcPath, treeUri, displayName))
}
