package com.ixtelor.mp3gain

/** Sincroniza a disco un fichero local. */
internal class SyncFileWork(
    private val path: String,
) : () -> Unit {
    /**
     * Needs no module context because only a local path is synced.
     */
    override fun invoke() { SafSource.syncFile(path) }
}
