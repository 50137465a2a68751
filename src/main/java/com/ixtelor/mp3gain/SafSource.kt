package com.ixtelor.mp3gain

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.OpenableColumns
import java.io.File
import java.io.SyncFailedException

/**
 * Fuente/sumidero de audio vía Storage Access Framework. La escritura sobre el
 * documento `content://` usa `"wt"` (write+truncate) y se verifica después por
 * sha256 releyendo el URI.
 */
object SafSource {

    private fun querySupportsWrite(resolver: ContentResolver, uri: Uri): Boolean {
        resolver.query(uri, arrayOf(DocumentsContract.Document.COLUMN_FLAGS), null, null, null)
            ?.use { c ->
                if (c.moveToFirst()) {
                    val idx = c.getColumnIndex(DocumentsContract.Document.COLUMN_FLAGS)
                    if (idx >= 0 && !c.isNull(idx)) {
                        return (c.getInt(idx) and DocumentsContract.Document.FLAG_SUPPORTS_WRITE) != 0
                    }
                }
            }
        // True is also returned when the query gives null, no row, no column or a null value, so
        // "writable" here is only a guess.
        return true // provider sin columna de flags: asumir escribible
    }

    private fun queryDisplayNameAndSize(resolver: ContentResolver, uri: Uri): Pair<String, Long> {
        // If the provider has no size, 0 is returned, which looks the same as an empty document.
        var name = uri.lastPathSegment ?: "archivo"
        var size = 0L
        resolver.query(
            uri,
            arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE),
            null, null, null
        )?.use { c ->
            if (c.moveToFirst()) {
                val ni = c.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                val si = c.getColumnIndex(OpenableColumns.SIZE)
                if (ni >= 0 && !c.isNull(ni)) name = c.getString(ni)
                if (si >= 0 && !c.isNull(si)) size = c.getLong(si)
            }
        }
        return name to size
    }

    /**
     * Copia el contenido del `uri` a `path`. Sincroniza el descriptor a disco.
     * Devuelve `{size, sha256}` del workfile.
     */
    fun copyUriToFile(ctx: Context, uri: Uri, path: String): Map<String, Any> {
        val file = File(path)
        file.parentFile?.mkdirs()
        val sum = ctx.contentResolver.openInputStream(uri)?.use { input ->
            file.outputStream().use { out ->
                val digest = Hashing.copy(input, out)
                try {
                    // A failed sync is ignored: the copy counts as complete and the hash is still
                    // returned.
                    out.fd.sync()
                } catch (e: SyncFailedException) {
                }
                digest
            }
        } ?: throw IoException("No se pudo abrir: $uri")
        return mapOf("size" to sum.size, "sha256" to sum.sha256)
    }

    /** Sincroniza a disco un archivo ya escrito. */
    fun syncFile(path: String) {
        val f = File(path)
        if (!f.isFile) throw IoException("No existe: $path")
        java.io.RandomAccessFile(f, "rw").use { raf ->
            try {
                // "rw" is used because syncing needs a descriptor on a writable handle; the file
                // content is left unchanged.
                raf.fd.sync()
            } catch (e: SyncFailedException) {
                throw IoException("No se pudo sincronizar: $path")
            }
        }
    }

    fun sha256OfUri(ctx: Context, uri: Uri): String =
        ctx.contentResolver.openInputStream(uri)?.use { Hashing.sha256(it) }
            ?: throw IoException("No se pudo abrir: $uri")

    fun sha256OfFile(path: String): String {
        val f = File(path)
        if (!f.isFile) throw IoException("No existe: $path")
        return f.inputStream().use { Hashing.sha256(it) }
    }

    /**
     * Copia el workfile en disco sobre el URI (truncando). Verifica sha256 tras
     * escribir y lanza IoException si no coincide.
     */
    fun writeFileToUri(ctx: Context, path: String, uri: Uri) {
        val file = File(path)
        if (!file.isFile) throw IoException("No existe: $path")

        // The workfile is hashed once before the write, and this value is compared with the
        // read-back of the URI.
        val workSha = file.inputStream().use { Hashing.sha256(it) }
        // "wt" = write+truncate.
        val out = try {
            // "wt" truncates as soon as it opens, so any later failure can leave the document
            // empty or partially written.
            ctx.contentResolver.openOutputStream(uri, "wt")
        } catch (e: Exception) {
            // Any error while opening becomes OpenFailedException, which keeps open failures apart
            // from write failures (IoException).
            throw OpenFailedException("No se pudo abrir para escritura: ${e.message ?: uri}")
        } ?: throw OpenFailedException("No se pudo abrir para escritura: $uri")
        try {
            out.use { os ->
                file.inputStream().use { input -> input.copyTo(os) }
                // Fuerza la sincronización a disco (o el flush) antes del close.
                if (os is java.io.FileOutputStream) {
                    try {
                        os.fd.sync()
                    } catch (e: SyncFailedException) {
                    }
                } else {
                    // Streams that are not file streams cannot be synced through a descriptor; the
                    // best they allow is a flush.
                    os.flush()
                }
            }
        } catch (e: Exception) {
            throw IoException("Fallo al escribir: ${e.message}")
        }
        // Verificación: lee de vuelta el URI y compara con el workfile.
        val uriSha = sha256OfUri(ctx, uri)
        // By this point the document has already been overwritten, so a mismatch reports the
        // problem but does not undo it.
        if (uriSha != workSha) {
            throw IoException("La verificación tras escribir falló (sha256 no coincide)")
        }
    }

    /**
     * Libera SILENCIOSAMENTE el permiso: un `SecurityException` al soltarlo no
     * se propaga.
     */
    fun releaseUri(ctx: Context, uri: Uri) {
        try {
            // Read and write are released together, which matches the combined grant taken in
            // resolvePickedDocument and resolveGrantedTree.
            ctx.contentResolver.releasePersistableUriPermission(
                uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            )
        } catch (e: SecurityException) {
        }
    }

    /**
     * Toma el permiso del documento elegido y resuelve su metadata. Si el modo
     * lectura+escritura falla, cae a sólo lectura; si ambos fallan, persisted=false.
     */
    fun resolvePickedDocument(ctx: Context, uri: Uri): Map<String, Any> {
        val resolver = ctx.contentResolver
        val (name, size) = queryDisplayNameAndSize(resolver, uri)
        var writable: Boolean
        var persisted: Boolean
        try {
            resolver.takePersistableUriPermission(
                uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            )
            persisted = true
            // Writability is checked only after the read+write grant succeeds. A read-only grant
            // always reports false.
            writable = querySupportsWrite(resolver, uri)
        } catch (e: SecurityException) {
            try {
                // Read-only fallback, used when the provider refuses the combined grant.
                resolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                persisted = true
                writable = false
            } catch (e2: SecurityException) {
                persisted = false
                writable = false
            }
        }
        return mapOf(
            "uri" to uri.toString(),
            "name" to name,
            "size" to size,
            "writable" to writable,
            "persisted" to persisted
        )
    }

    /**
     * Toma el permiso persistente de un ÁRBOL concedido por el picker de carpeta
     * (`OPEN_DOCUMENT_TREE`). Da acceso r/w a todo lo que hay bajo ese árbol.
     * Devuelve `{treeUri, label}`.
     */
    fun resolveGrantedTree(ctx: Context, treeUri: Uri): Map<String, Any> {
        val resolver = ctx.contentResolver
        // Not caught: a SecurityException reaches the caller and no label is resolved.
        resolver.takePersistableUriPermission(
            treeUri,
            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        )
        // The tree URI is not a document URI; the root document URI is built in order to query its
        // display name.
        val docUri = DocumentsContract.buildDocumentUriUsingTree(
            treeUri,
            DocumentsContract.getTreeDocumentId(treeUri)
        )
        val (label, _) = queryDisplayNameAndSize(resolver, docUri)
        return mapOf("treeUri" to treeUri.toString(), "label" to label)
    }

    // Topes defensivos del recorrido: archivos, profundidad y directorios
    // visitados. Sólo se desciende por `vnd.android.document/directory`.
    private const val MAX_LIBRARY_FILES = 2000
    private const val MAX_LIBRARY_DEPTH = 6
    // Tope de directorios visitados en todo el recorrido.
    private const val MAX_LIBRARY_DIRS = 500

    /**
     * Recorre (acotado) todo el árbol bajo `treeUri` (otorgado por
     * [resolveGrantedTree]) y devuelve los MP3 encontrados. Cada ítem lleva
     * metadata (`size`, `writable`), el `uri` del documento dentro del árbol,
     * `treeUri`, `parentDocId` y `relativeDir`.
     *
     * Ordena por (relativeDir, name) sin distinguir mayúsculas, omite carpetas
     * ocultas (empiezan con '.'), y acota archivos, profundidad y directorios
     * visitados.
     */
    fun listLibrary(ctx: Context, treeUri: Uri): List<Map<String, Any>> {
        val resolver = ctx.contentResolver
        val rootDocId = DocumentsContract.getTreeDocumentId(treeUri)
        val out = ArrayList<Map<String, Any>>()
        // Contador mutable de directorios visitados (array para pasarlo por ref a
        // la recursión).
        walkDir(resolver, treeUri, rootDocId, "", 0, out, IntArray(1))
        // Orden por relativeDir y luego por name, sin distinguir mayúsculas.
        return out.sortedWith(
            compareBy<Map<String, Any>, String>(String.CASE_INSENSITIVE_ORDER) { it["relativeDir"] as String }
                .thenBy(String.CASE_INSENSITIVE_ORDER) { it["name"] as String }
        )
    }

    /**
     * Either test is enough: a file typed `audio/mpeg` with another extension is accepted, as is
     * `.mp3` with any MIME type.
     */
    private fun isMp3(mime: String?, name: String): Boolean =
        mime == "audio/mpeg" || name.lowercase().endsWith(".mp3")

    private fun walkDir(
        resolver: ContentResolver,
        treeUri: Uri,
        docId: String,
        relativeDir: String,
        depth: Int,
        out: MutableList<Map<String, Any>>,
        dirsVisited: IntArray
    ) {
        // The root is depth 0, so levels 0 through 6 are listed, seven in all, and anything deeper
        // is dropped.
        if (depth > MAX_LIBRARY_DEPTH) return
        // Tope global de archivos y de directorios visitados.
        if (out.size >= MAX_LIBRARY_FILES || dirsVisited[0] > MAX_LIBRARY_DIRS) return
        val childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, docId)
        val cols = arrayOf(
            DocumentsContract.Document.COLUMN_DOCUMENT_ID,
            DocumentsContract.Document.COLUMN_DISPLAY_NAME,
            DocumentsContract.Document.COLUMN_MIME_TYPE,
            DocumentsContract.Document.COLUMN_SIZE,
            DocumentsContract.Document.COLUMN_FLAGS
        )
        // Materializa el listado del directorio y cierra el cursor antes de
        // recursar.
        val entries = ArrayList<Triple<String, String, Pair<String?, Pair<Long, Int>>>>()
        // The cursor is fully read and closed before recursing, so only one cursor is open per
        // level instead of one per ancestor. Reading stops once the global file cap is reached.
        resolver.query(childrenUri, cols, null, null, null)?.use { c ->
            while (c.moveToNext() && out.size < MAX_LIBRARY_FILES) {
                val childId = c.getString(0)
                // Rows without a display name are dropped, because the name is needed for the MP3
                // test, the path and the sort.
                val name = c.getString(1) ?: continue
                val mime = c.getString(2)
                // A missing size becomes 0, and missing flags become 0, which makes the file
                // non-writable.
                val size = if (c.isNull(3)) 0L else c.getLong(3)
                val flags = if (c.isNull(4)) 0 else c.getInt(4)
                entries.add(Triple(childId, name, Pair(mime, Pair(size, flags))))
            }
        }
        for ((childId, name, rest) in entries) {
            // Checked again for each entry because a recursive call may have filled `out` while
            // this listing was held.
            if (out.size >= MAX_LIBRARY_FILES) return
            val (mime, sizeFlags) = rest
            val (size, flags) = sizeFlags
            if (mime == DocumentsContract.Document.MIME_TYPE_DIR) {
                // Omitir carpetas ocultas / de sistema (p. ej. .thumbnails, .Trash).
                if (name.startsWith(".")) continue
                // The counter is checked before the increment, so at most MAX_LIBRARY_DIRS
                // subdirectories are entered. The root is not counted. Hidden folders are skipped
                // before the counter, so they never use up the quota.
                if (dirsVisited[0] >= MAX_LIBRARY_DIRS) continue
                dirsVisited[0]++
                val sub = if (relativeDir.isEmpty()) name else "$relativeDir/$name"
                walkDir(resolver, treeUri, childId, sub, depth + 1, out, dirsVisited)
            } else if (isMp3(mime, name)) {
                val fileUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, childId)
                val writable = (flags and DocumentsContract.Document.FLAG_SUPPORTS_WRITE) != 0
                // `persisted` es true porque los archivos vienen del árbol otorgado.
                out.add(
                    mapOf(
                        "uri" to fileUri.toString(),
                        "name" to name,
                        "size" to size,
                        "writable" to writable,
                        "persisted" to true,
                        "treeUri" to treeUri.toString(),
                        "parentDocId" to docId,
                        "relativeDir" to relativeDir
                    )
                )
            }
        }
    }
}
