/*
 * Runs a SyncFileWork for path through module.guarded and returns nothing.
 */
package com.ixtelor.mp3gain

internal class SyncFileCommand(
    private val module: Mp3GainModule,
    private val path: String,
) {
    operator fun invoke() {
        val work = SyncFileWork(path)
        module.guarded(work)
    }
}
