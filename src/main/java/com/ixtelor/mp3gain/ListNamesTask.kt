/*
 * Suspend wrapper that runs a ListNamesCall through module.guarded and returns its list of names.
 */
package com.ixtelor.mp3gain

import kotlinx.coroutines.CoroutineScope

internal class ListNamesTask(
    private val module: Mp3GainModule,
    private val treeUri: String,
) : suspend (CoroutineScope) -> List<String> {
    override suspend fun invoke(scope: CoroutineScope): List<String> =
        module.guarded(ListNamesCall(module, treeUri))
}
