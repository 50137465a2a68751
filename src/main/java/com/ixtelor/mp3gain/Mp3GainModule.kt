package com.ixtelor.mp3gain

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import expo.modules.kotlin.Promise
import expo.modules.kotlin.exception.CodedException
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible

/**
 * Bridge del lado JS a los engines nativos.
 *
 * Las funciones de trabajo corren como corrutinas fuera del hilo JS y traducen sus fallas a
 * errores con código (guarded). Los selectores de archivos/carpeta resuelven su promise desde
 * el resultado de la actividad.
 */
class Mp3GainModule : Module() {

    private val requestCodeSeq = AtomicInteger(0)
    private class Pending(val requestCode: Int, val promise: Promise)
    private val pendingPick = AtomicReference<Pending?>(null)
    private val pendingTree = AtomicReference<Pending?>(null)
    // Cancelación cooperativa: flag volátil que los engines consultan durante el procesamiento.
    // El JS lo limpia con resetCancel.
    @Volatile internal var cancelled = false

    override fun definition() = ModuleDefinition {
        Name("Mp3Gain")
        Events("progress")

        // Las funciones de trabajo pasan por guarded, que traduce las fallas a errores con código.

        // Trabajo nativo: fuera del hilo JS.
        AsyncFunction("analyze") Coroutine { path: String ->
            AnalyzeCommand(this@Mp3GainModule, path)()
        }

        AsyncFunction("applyGain") Coroutine { path: String, dest: String, n: Int ->
            ApplyCommand(this@Mp3GainModule, path, n, dest)()
        }

        AsyncFunction("verifyCopy") Coroutine { path: String, origin: String ->
            VerifyGainTask(this@Mp3GainModule, path, origin)(this)
        }

        // Cooperativa: solo marca el flag; no borra archivos.
        Function("cancel") {
            cancelled = true
            Log.i(TAG, "cancel(): cancelled=true")
        }

        // Limpia el flag de cancelación antes de un nuevo lote.
        Function("resetCancel") {
            cancelled = false
            Log.i(TAG, "resetCancel()")
        }

        AsyncFunction("listTreeNames") Coroutine { treeUri: String ->
            ListNamesTask(this@Mp3GainModule, treeUri)(this)
        }

        AsyncFunction("exportFile") Coroutine {
            srcPath: String, treeUri: String, displayName: String ->
            ExportTask(this@Mp3GainModule, srcPath, treeUri, displayName)(this)
        }

        // Nombres de archivo ya existentes en la carpeta destino.
        AsyncFunction("listDirNames") Coroutine { treeUri: String, parentDocId: String ->
            ListDirNamesTask(this@Mp3GainModule, treeUri, parentDocId)(this)
        }

        AsyncFunction("exportToDir") Coroutine {
            srcPath: String, treeUri: String, parentDocId: String,
            displayName: String ->
            ExportToDirTask(this@Mp3GainModule, srcPath, treeUri, parentDocId, displayName)(this)
        }

        AsyncFunction("copyUriToFile") Coroutine { sourceUri: String, targetPath: String ->
            CopyUriCommand(this@Mp3GainModule, sourceUri, targetPath)()
        }

        AsyncFunction("sha256OfUri") Coroutine { uri: String ->
            Sha256UriCommand(this@Mp3GainModule, uri)()
        }

        AsyncFunction("sha256OfFile") Coroutine { path: String ->
            Sha256FileCommand(this@Mp3GainModule, path)()
        }

        AsyncFunction("writeFileToUri") Coroutine { path: String, destUri: String ->
            WriteUriCommand(this@Mp3GainModule, path, destUri)()
        }

        AsyncFunction("releaseUri") Coroutine { uri: String ->
            val parsed = Uri.parse(uri)
            try {
                // Lets coroutine cancellation interrupt the blocking release while it runs on the
                // IO dispatcher.
                runInterruptible<Any?>(Dispatchers.IO) {
                    val flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    context().contentResolver.releasePersistableUriPermission(parsed, flags)
                    null
                }
            } catch (e: CancellationException) {
                // Rethrown so that coroutine cancellation is not swallowed by the best-effort
                // branch below.
                throw e
            } catch (e: Exception) {
                // releasePersistableUriPermission lanza SecurityException si la URI no tiene
                // permiso persistido; la liberación es best-effort y no aborta.
                Log.w(TAG, "releaseUri: permiso no liberable (asumiendo ya revocado): ${parsed}: ${e.message}")
                null
            }
        }

        AsyncFunction("syncFile") Coroutine { path: String ->
            SyncFileCommand(this@Mp3GainModule, path)()
        }

        // Notificación de progreso y servicio en segundo plano. Son best-effort: si el contexto
        // no está listo o el servicio falla, se loguea y el procesamiento sigue.
        Function("startBackground") { title: String, body: String ->
            withContextOrLog { ProcessingService.start(it, title, body) }
        }

        Function("updateBackground") { title: String, progress: Double ->
            withContextOrLog { ProcessingService.update(it, title, progress) }
        }

        Function("stopBackground") {
            withContextOrLog { ProcessingService.stop(it) }
        }

        Function("notify") { title: String, body: String ->
            withContextOrLog { ProcessingService.notify(it, title, body) }
        }

        AsyncFunction("listLibrary") Coroutine { treeUri: String ->
            ListLibraryTask(this@Mp3GainModule, treeUri)(this)
        }

        // Selector nativo de audio. Una selección nueva reemplaza a la pendiente: la anterior
        // se rechaza con CANCELLED.
        AsyncFunction("pickAudio") { promise: Promise ->
            val code = PICK_AUDIO_CODE_BASE + requestCodeSeq.incrementAndGet() % REQUEST_CODE_RANGE
            val entrante = Pending(code, promise)
            val saliente = pendingPick.getAndSet(entrante)
            // The replaced picker stays open on screen. Its later result no longer matches the
            // pending code and is ignored.
            saliente?.promise?.reject(Bridged("CANCELLED", "Reemplazada por una nueva selección"))
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                type = "audio/mpeg"
                putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("audio/mpeg"))
                flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                    Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
            }
            try {
                appContext.throwingActivity.startActivityForResult(intent, code)
            } catch (e: Exception) {
                // Rechazar solo si el request sigue siendo el armado (un reemplazo posterior ya
                // lo rechazó con CANCELLED).
                if (pendingPick.compareAndSet(entrante, null)) {
                    promise.reject(Bridged("IO_ERROR", e.message ?: e.javaClass.simpleName))
                }
            }
        }

        // Picker de carpeta: ACTION_OPEN_DOCUMENT_TREE con permisos de lectura, escritura y
        // persistentes.
        AsyncFunction("grantLibraryFolder") { promise: Promise ->
            val code = PICK_TREE_CODE_BASE + requestCodeSeq.incrementAndGet() % REQUEST_CODE_RANGE
            val entrante = Pending(code, promise)
            val saliente = pendingTree.getAndSet(entrante)
            saliente?.promise?.reject(Bridged("CANCELLED", "Reemplazada por una nueva selección"))
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE).apply {
                flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                    Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
            }
            try {
                appContext.throwingActivity.startActivityForResult(intent, code)
            } catch (e: Exception) {
                // Same rule as the audio picker: reject only if this request was not already
                // replaced.
                if (pendingTree.compareAndSet(entrante, null)) {
                    promise.reject(Bridged("IO_ERROR", e.message ?: e.javaClass.simpleName))
                }
            }
        }

        // Resultado de los selectores: se reclama el request pendiente y se resuelve su
        // promise desde el scope en segundo plano de la app.
        OnActivityResult { _, (requestCode, resultCode, data) ->
            val selector = pendingPick.get()
            val folder = pendingTree.get()
            when {
                // compareAndSet claims the request, so a result resolves its promise at most once.
                // A result whose code belongs to a replaced request matches neither branch and is
                // dropped.
                selector != null && selector.requestCode == requestCode &&
                    pendingPick.compareAndSet(selector, null) -> {
                    val promise = selector.promise
                    if (resultCode != Activity.RESULT_OK) {
                        // A cancelled or failed pick resolves to an empty list, not an error.
                        promise.resolve(emptyList<String>())
                        return@OnActivityResult
                    }
                    val uris = ArrayList<Uri>()
                    val clip = data?.clipData
                    // With several files chosen the URIs come in clipData, and with a single file
                    // they come in data. Items without a URI are skipped.
                    if (clip != null) {
                        for (i in 0 until clip.itemCount) {
                            clip.getItemAt(i)?.uri?.let { uris.add(it) }
                        }
                    } else data?.data?.let { uris.add(it) }
                    // The promise is resolved from the app's background scope rather than inside
                    // the result callback.
                    appContext.backgroundCoroutineScope.launch {
                        try {
                            val resolver = context().contentResolver
                            val picked = uris.map { uri ->
                                // Permiso persistente best-effort: no todos los proveedores lo conceden.
                                runCatching {
                                    // Only read access is persisted here, even though the intent
                                    // also asks for write. A provider that refuses does not drop
                                    // the URI from the result.
                                    resolver.takePersistableUriPermission(
                                        uri, Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    )
                                }
                                uri.toString()
                            }
                            promise.resolve(picked)
                        } catch (e: Exception) {
                            promise.reject(Bridged("IO_ERROR", e.message ?: e.javaClass.simpleName))
                        }
                    }
                }
                folder != null && folder.requestCode == requestCode &&
                    pendingTree.compareAndSet(folder, null) -> {
                    val promise = folder.promise
                    if (resultCode != Activity.RESULT_OK) {
                        promise.resolve(null) // cancelar = resultado vacío, no error
                        return@OnActivityResult
                    }
                    val treeUri = data?.data
                    appContext.backgroundCoroutineScope.launch {
                        if (treeUri == null) {
                            // A successful result with no URI resolves as null, the same as a
                            // cancel.
                            promise.resolve(null)
                            return@launch
                        }
                        try {
                            // Unlike the audio picker, a refusal to persist read and write access
                            // here rejects the promise.
                            context().contentResolver.takePersistableUriPermission(
                                treeUri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION or
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
                            )
                            promise.resolve(treeUri.toString())
                        } catch (e: Exception) {
                            promise.reject(Bridged("IO_ERROR", e.message ?: e.javaClass.simpleName))
                        }
                    }
                }
            }
        }
    }

    /**
     * Mp3GainException is checked first so its own code reaches JS. Any other Exception becomes
     * IO_ERROR.
     */
    internal fun <T> guarded(block: () -> T): T = try {
        block()
    } catch (e: Mp3GainException) {
        throw Bridged(e.code, e.message ?: e.code)
    } catch (e: OutOfMemoryError) {
        // PCM + pipeline por archivo pueden morir con OOM en entradas extremas
        throw Bridged("UNSUPPORTED_FORMAT", "Archivo demasiado grande para procesar en memoria")
    } catch (e: Exception) {
        throw Bridged("IO_ERROR", e.message ?: e.javaClass.simpleName)
    }

    internal fun progress(path: String, phase: String, pct: Double) {
        sendEvent(
            "progress",
            mapOf("path" to path, "phase" to phase, "pct" to pct),
        )
    }

    // Lee el archivo completo; los que superan MAX_BYTES se rechazan antes de cargarlos en memoria.
    internal fun readInput(path: String): ByteArray {
        val file = File(path)
        if (!file.isFile) throw IoException("No existe: $path")
        // The size is checked before readBytes, so an oversized file is never loaded. The limit is
        // 100 * 1024 * 1024 = 104,857,600 bytes.
        if (file.length() > MAX_BYTES) {
            throw Mp3FormatException("Archivo mayor a 100 MB")
        }
        return file.readBytes()
    }

    // Análisis con margen anti-recorte: si la decodificación PCM16 recorta, se aplica un margen
    // y se loguea; el resultado es el del analizador.
    internal fun analyzeWithMargin(path: String): Analyzer.Result {
        val progress = AnalyzeProgress { frac -> progress(path, "analyze", frac) }
        val outcome = ClipMarginAnalyzer.analyze(
            path = path,
            input = { readInput(path) },
            decode = { p, sink ->
                Decoder.decode(p, sink, isCancelled = { cancelled }) { frac ->
                    // El primer argumento indica si se decodifica un archivo distinto del original.
                    progress.onProgress(p != path, frac)
                }
            },
            tempFileFor = { steps -> File(File(path).parentFile, "${File(path).name}.margin${-steps}.tmp") },
            onLog = { msg -> Log.w(TAG, "analyze: $msg ($path)") },
        )
        // A zero margin means no clipping was found, and nothing is logged.
        if (outcome.marginDb != 0.0) {
            Log.i(
                TAG,
                "analyze: margen de ${outcome.marginDb} dB aplicado por recorte detectado en " +
                    "decodificación PCM16, granulesClamped=${outcome.granulesClamped} ($path)",
            )
        }
        // Only the analyzer result is returned. The margin and the clamped granule count only
        // reach the log.
        return outcome.result
    }

    internal class Bridged(code: String, message: String) : CodedException(code, message, null)

    internal fun context(): Context = appContext.reactContext
        ?: throw IoException("Sin contexto de aplicación")

    /**
     * Best-effort para la notificación/servicio: si el contexto no está listo o el servicio
     * falla, loguea y sigue.
     */
    private fun withContextOrLog(block: (Context) -> Unit) {
        // This catches Exception only, so an Error from the service still propagates.
        try {
            block(context())
        } catch (e: Exception) {
            Log.w(TAG, "notificación/servicio: ${e.message}")
        }
    }

    companion object {
        private const val TAG = "Mp3Gain"

        // Tamaño máximo de entrada: 100 MB.
        private const val MAX_BYTES = 100L * 1024 * 1024

        // Códigos de request: rango propio por selector.
        private const val PICK_AUDIO_CODE_BASE = 4711
        private const val PICK_TREE_CODE_BASE = 5711
        private const val REQUEST_CODE_RANGE = 1000
    }
}
