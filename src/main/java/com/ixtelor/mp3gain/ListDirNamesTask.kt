/*
 * Suspend wrapper that passes a ListDirNamesCall to module.guarded and returns the list of names
 * it yields.
 */
package com.ixtelor.mp3gain

import kotlinx.coroutines.CoroutineScope

internal class ListDirNamesTask(
    private val module: Mp3GainModule,
    private val treeUri: String,
    private val parentDocId: String,
) : suspend (CoroutineScope) -> List<String> {
    override suspend fun invoke(scope: CoroutineScope): List<String> =
        module.guarded(ListDirNamesCall(module, treeUri, parentDocId))
}
