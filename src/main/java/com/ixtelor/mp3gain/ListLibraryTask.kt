/*
 * Suspend wrapper that runs a ListLibraryCall through module.guarded and returns its list of entry
 * maps.
 */
package com.ixtelor.mp3gain

import kotlinx.coroutines.CoroutineScope

internal class ListLibraryTask(
    private val module: Mp3GainModule,
    private val treeUri: String,
) : suspend (CoroutineScope) -> List<Map<String, Any>> {
    override suspend fun invoke(scope: CoroutineScope): List<Map<String, Any>> =
        module.guarded(ListLibraryCall(module, treeUri))
}
