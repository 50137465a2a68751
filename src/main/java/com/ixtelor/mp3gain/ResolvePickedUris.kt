/*
 * Resolves each picked URI with SafSource and settles the promise once: with the full list on
 * success, or with a single IO_ERROR rejection if any URI fails.
 */
package com.ixtelor.mp3gain

import android.net.Uri
import expo.modules.kotlin.Promise
import kotlinx.coroutines.CoroutineScope

/** Resuelve los documentos elegidos en el selector; cualquier error se rechaza como IO_ERROR. */
internal class ResolvePickedUris(
    private val module: Mp3GainModule,
    private val uris: ArrayList<Uri>,
    private val promise: Promise,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        try {
            // The context is fetched once and shared by all URIs; an empty list resolves to an
            // empty list.
            val context = module.context()
            promise.resolve(uris.map { SafSource.resolvePickedDocument(context, it) })
        } catch (e: Exception) {
            // No partial results are returned, and when the message is null the exception's class
            // name is used instead.
            promise.reject(
                Mp3GainModule.Bridged("IO_ERROR", e.message ?: e::class.java.simpleName),
            )
        }
    }
}
