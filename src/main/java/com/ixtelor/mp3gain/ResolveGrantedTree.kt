/*
 * Settles a promise from the granted tree: it resolves with the SafSource result on success and
 * rejects with an IO_ERROR Bridged when resolution throws an Exception.
 */
package com.ixtelor.mp3gain

import android.net.Uri
import expo.modules.kotlin.Promise
import kotlinx.coroutines.CoroutineScope

/** Resuelve la carpeta concedida; sin carpeta o ante cualquier error, rechaza como IO_ERROR. */
internal class ResolveGrantedTree(
    private val treeUri: Uri?,
    private val promise: Promise,
    private val module: Mp3GainModule,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        try {
            // A null URI takes the same rejection path as a failed resolve and carries this
            // message.
            val uri = treeUri ?: throw IoException("Sin carpeta elegida")
            promise.resolve(SafSource.resolveGrantedTree(module.context(), uri))
        } catch (e: Exception) {
            // An exception without a message falls back to its class name, so a bare
            // IllegalStateException yields "IllegalStateException".
            promise.reject(
                Mp3GainModule.Bridged("IO_ERROR", e.message ?: e::class.java.simpleName),
            )
        }
    }
}
