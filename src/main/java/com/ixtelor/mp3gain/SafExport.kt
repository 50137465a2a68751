/*
 * Copies a finished local file into a folder granted through the Storage Access Framework, and
 * lists the file names in such folders. Each public method turns a tree Uri into a document Uri,
 * either for the tree root or for a given document id, and delegates to listNamesInDir or
 * exportToDirDoc. Export refuses to overwrite: it checks existing names case-insensitively,
 * creates an audio/mpeg document and streams the file into it. If the copy fails, it deletes the
 * new document. On success it returns the document Uri and the name the provider reports.
 */
package com.ixtelor.mp3gain

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import java.io.File
import java.io.FileInputStream

object SafExport {

    /**
     * Queries only the display-name column of the folder's children. A null cursor yields an empty
     * list.
     */
    private fun listNamesInDir(ctx: Context, dirDoc: Uri): List<String> {
        val childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(
            dirDoc,
            DocumentsContract.getDocumentId(dirDoc),
        )
        val names = mutableListOf<String>()
        ctx.contentResolver.query(
            childrenUri,
            arrayOf(DocumentsContract.Document.COLUMN_DISPLAY_NAME),
            null,
            null,
            null,
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0))
            }
        }
        return names
    }

    private fun exportToDirDoc(
        ctx: Context,
        srcPath: String,
        dirDoc: Uri,
        displayName: String,
    ): Map<String, Any> {
        val src = File(srcPath)
        // Fails before anything is created in the folder.
        if (!src.isFile) throw IoException("No existe la salida: $srcPath")

        // Nunca sobreescribir en silencio: si ya existe un archivo con el mismo
        // nombre en esta carpeta, se aborta.
        if (listNamesInDir(ctx, dirDoc).any { it.equals(displayName, ignoreCase = true) }) {
            throw IoException("Ya existe $displayName en la carpeta; no se sobreescribe")
        }

        // A null result means the provider refused to create the document.
        val docUri = DocumentsContract.createDocument(
            ctx.contentResolver,
            dirDoc,
            "audio/mpeg",
            displayName,
        ) ?: throw IoException("La carpeta no permite crear archivos")

        try {
            // A null output stream is thrown inside the try, so it also goes through the cleanup
            // below.
            ctx.contentResolver.openOutputStream(docUri, "w")?.use { out ->
                FileInputStream(src).use { input -> input.copyTo(out) }
            } ?: throw IoException("No se pudo abrir el archivo creado")
        } catch (e: Exception) {
            // Cleanup errors are swallowed so that the write error is the one reported.
            try {
                DocumentsContract.deleteDocument(ctx.contentResolver, docUri)
            } catch (ignored: Exception) {
            }
            throw IoException("Fallo al escribir: ${e.message}")
        }

        // The name is read back from the provider and replaces displayName when a row is returned.
        var finalName: String = displayName
        ctx.contentResolver.query(
            docUri,
            arrayOf(DocumentsContract.Document.COLUMN_DISPLAY_NAME),
            null,
            null,
            null,
        )?.use { cursor ->
            if (cursor.moveToFirst()) finalName = cursor.getString(0)
        }

        // The map always holds exactly two keys, "uri" and "name".
        return mapOf("uri" to docUri.toString(), "name" to finalName)
    }

    fun listNames(ctx: Context, tree: Uri): List<String> {
        // Targets the root folder of the granted tree.
        val dirDoc = DocumentsContract.buildDocumentUriUsingTree(
            tree,
            DocumentsContract.getTreeDocumentId(tree),
        )
        return listNamesInDir(ctx, dirDoc)
    }

    fun export(
        ctx: Context,
        srcPath: String,
        tree: Uri,
        displayName: String,
    ): Map<String, Any> {
        val dirDoc = DocumentsContract.buildDocumentUriUsingTree(
            tree,
            DocumentsContract.getTreeDocumentId(tree),
        )
        return exportToDirDoc(ctx, srcPath, dirDoc, displayName)
    }

    fun listDirNames(ctx: Context, tree: Uri, parentDocId: String): List<String> {
        // parentDocId selects a folder inside the tree instead of its root.
        val dirDoc = DocumentsContract.buildDocumentUriUsingTree(tree, parentDocId)
        return listNamesInDir(ctx, dirDoc)
    }

    fun exportToDir(
        ctx: Context,
        srcPath: String,
        tree: Uri,
        parentDocId: String,
        displayName: String,
    ): Map<String, Any> {
        val dirDoc = DocumentsContract.buildDocumentUriUsingTree(tree, parentDocId)
        return exportToDirDoc(ctx, srcPath, dirDoc, displayName)
    }
}
