// Device stand-in under Robolectric: what the user and the OS do around the app. The app is
// launched from its launcher entry, the system pickers answer with the items given (none: the
// user cancels), and the services that the app asks to start or stop are started or destroyed as
// the OS would.
package stubs.device

import android.app.Activity
import android.app.Application
import android.app.Service
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.WeakHashMap
import org.robolectric.android.controller.ServiceController

object DeviceOs {
  private var startId = 0
  private val running = WeakHashMap<Application, HashMap<String, ServiceController<out Service>>>()

  /** Launches the app's launcher activity, as the home screen does. */
  fun launch(): Activity {
    val app = RuntimeEnvironment.getApplication()
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val type = Class.forName(intent.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(type, intent).setup().get()
  }

  /** Answers the picker that [activity] opened, if any: true when there was one. */
  fun answerPicker(activity: Activity, items: List<String>): Boolean {
    val request = shadowOf(activity).nextStartedActivityForResult ?: return false
    val data = Intent().apply {
      if (items.size == 1) data = Uri.parse(items[0])
      else if (items.isNotEmpty()) {
        clipData = ClipData.newRawUri(null, Uri.parse(items[0])).apply {
          items.drop(1).forEach { addItem(ClipData.Item(Uri.parse(it))) }
        }
      }
    }
    val result = if (items.isEmpty()) Activity.RESULT_CANCELED else Activity.RESULT_OK
    shadowOf(activity).receiveResult(request.intent, result, if (items.isEmpty()) null else data)
    return true
  }

  /** Starts the services the app asked for and destroys the ones it stopped; returns those started. */
  fun runServices(app: Application): List<Service> {
    val started = ArrayList<Service>()
    val running = running.getOrPut(app) { HashMap() }
    while (true) {
      val intent = shadowOf(app).nextStartedService ?: break
      val controller = running.getOrPut(intent.component!!.className) {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Service>
        Robolectric.buildService(type, intent).create()
      }
      controller.get().onStartCommand(intent, 0, ++startId)
      started.add(controller.get())
    }
    while (true) {
      val intent = shadowOf(app).nextStoppedService ?: break
      running.remove(intent.component!!.className)?.destroy()
    }
    return started
  }
}
