package examples

import android.app.Notification
import android.app.NotificationManager
import com.ixtelor.app.MainApplication
import expo.modules.kotlin.exception.CodedException
import java.io.File
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.device.DeviceOs
import stubs.device.LocalDocumentsProvider

/**
 * The example: the host's part and no more. Under Robolectric it launches the app, serves the
 * folder -Dfolder through the stand-in storage provider, and calls the Mp3Gain module as the app's
 * JavaScript would, one call a line of the file -Dcalls (a JSON array: the function's name, then
 * its arguments; $FOLDER stands for the folder's path). A picker that a call opens is answered
 * with the items after the name (none: the user cancels); a service it asks for is started. It
 * prints each result or rejection, each progress event and each notification posted.
 */
@RunWith(RobolectricTestRunner::class)
class Mp3GainExample {
  @Test
  fun run() {
    val calls = File(System.getProperty("calls") ?: error("Give the calls file with -Dcalls=FILE"))
    val folder = File(System.getProperty("folder") ?: error("Give the folder with -Dfolder=DIR")).absoluteFile
    LocalDocumentsProvider.serve(folder)
    val activity = DeviceOs.launch()
    val app = activity.application as MainApplication
    val mp3Gain = app.reactHost.module("Mp3Gain")!!
    mp3Gain.addListener("progress") { println("  progress $it") }
    val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
    var shown = emptyList<String>()

    for (line in calls.readLines().map { it.trim() }.filter { it.startsWith("[") }) {
      val text = line.replace("\$FOLDER", folder.path)
      println("> $text")
      val call = JSONArray(text)
      val args = (1 until call.length()).map { call.get(it).takeUnless { v -> v == JSONObject.NULL } }
      val pending = mp3Gain.call(call.getString(0), *args.toTypedArray())
      DeviceOs.answerPicker(activity, args.map { it.toString() })
      DeviceOs.runServices(app)
      try {
        println("  = ${pending.get(10, TimeUnit.MINUTES)}")
      } catch (e: ExecutionException) {
        println("  ! ${(e.cause as? CodedException)?.code}: ${e.cause?.message}")
      }
      val now = notifications.allNotifications.map { n ->
        val text = { key: String -> n.extras.getCharSequence(key) }
        "  notification ${n.channelId}: ${text(Notification.EXTRA_TITLE)} | ${text(Notification.EXTRA_TEXT)}" +
          if (n.extras.getInt(Notification.EXTRA_PROGRESS_MAX) > 0) " | ${n.extras.getInt(Notification.EXTRA_PROGRESS)} %" else ""
      }
      (now - shown.toSet()).forEach(::println)
      shown = now
    }
  }
}
