package com.ixtelor.mp3gain

import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.device.LocalDocumentsProvider

@Suppress("UNCHECKED_CAST")
@RunWith(RobolectricTestRunner::class)
class StorageJobsTest {
  @get:Rule val dir = TemporaryFolder()
  private val host = AppUnderTest()
  private val folder by lazy { dir.newFolder("Music").also { LocalDocumentsProvider.serve(it) } }
  private val tree by lazy { folder.let { LocalDocumentsProvider.treeUri.toString() } }

  private fun put(path: String, text: String = path) =
    File(folder, path).apply { parentFile!!.mkdirs(); writeText(text) }

  private fun doc(path: String) = LocalDocumentsProvider.documentUri(path).toString()

  @Test
  fun libraryListsMp3sSortedAndSkipsHiddenFolders() {
    listOf("b.mp3", "A.MP3", "notes.txt", "sub/c.mp3", "Alpha/d.mp3", ".hidden/e.mp3").forEach { put(it) }
    val items = host.call("listLibrary", tree) as List<Map<String, Any>>
    assertEquals(
      listOf("/A.MP3", "/b.mp3", "Alpha/d.mp3", "sub/c.mp3"),
      items.map { "${it["relativeDir"]}/${it["name"]}" },
    )
    assertEquals(
      mapOf(
        "uri" to doc("sub/c.mp3"), "name" to "c.mp3", "size" to 9L, "writable" to true,
        "persisted" to true, "treeUri" to tree, "parentDocId" to "root/sub", "relativeDir" to "sub",
      ),
      items[3],
    )
  }

  @Test
  fun exportsCreateDocumentsAndNeverOverwrite() {
    put("Song.mp3")
    put("sub/x.mp3")
    val src = dir.newFile("work.mp3").apply { writeText("gained") }
    val made = host.call("exportFile", src.path, tree, "new.mp3") as Map<String, Any>
    assertEquals(mapOf("uri" to doc("new.mp3"), "name" to "new.mp3"), made)
    assertEquals("gained", File(folder, "new.mp3").readText())
    assertEquals("IO_ERROR", host.rejection("exportFile", src.path, tree, "SONG.mp3"))

    host.call("exportToDir", src.path, tree, "root/sub", "y.mp3")
    assertEquals("IO_ERROR", host.rejection("exportToDir", src.path, tree, "root/sub", "X.MP3"))
    assertEquals(listOf("Song.mp3", "new.mp3", "sub"), (host.call("listTreeNames", tree) as List<String>).sorted())
    assertEquals(listOf("x.mp3", "y.mp3"), (host.call("listDirNames", tree, "root/sub") as List<String>).sorted())
    assertEquals("gained", File(folder, "sub/y.mp3").readText())
  }

  @Test
  fun copiesAndWritesBackAreCheckedBySha256() {
    put("Song.mp3", "original audio")
    val work = File(dir.root, "work/song.mp3")
    val copy = host.call("copyUriToFile", doc("Song.mp3"), work.path) as Map<String, Any>
    assertEquals(14L, copy["size"])
    assertEquals(copy["sha256"], host.call("sha256OfFile", work.path))
    assertEquals(copy["sha256"], host.call("sha256OfUri", doc("Song.mp3")))
    assertNull(host.call("syncFile", work.path))

    work.writeText("shorter")
    host.call("writeFileToUri", work.path, doc("Song.mp3"))
    assertEquals("shorter", File(folder, "Song.mp3").readText())
    assertEquals("OPEN_FAILED", host.rejection("writeFileToUri", work.path, doc("gone.mp3")))
    assertEquals("IO_ERROR", host.rejection("sha256OfFile", File(dir.root, "missing").path))
  }

  @Test
  fun pickersResolveWhatTheUserChose() {
    put("a.mp3")
    put("b.mp3")
    assertEquals(listOf(doc("a.mp3"), doc("b.mp3")), host.pick("pickAudio", listOf(doc("a.mp3"), doc("b.mp3"))))
    assertEquals(listOf(doc("a.mp3")), host.pick("pickAudio", listOf(doc("a.mp3"))))
    assertEquals(emptyList<String>(), host.pick("pickAudio", emptyList()))
    assertEquals(tree, host.pick("grantLibraryFolder", listOf(tree)))
    assertNull(host.pick("grantLibraryFolder", emptyList()))
    assertNull(host.call("releaseUri", doc("b.mp3")))
  }
}
