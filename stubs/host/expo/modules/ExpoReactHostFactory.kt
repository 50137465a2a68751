// Stand-in for Expo's ExpoReactHostFactory (the host program, which cannot run on a JVM). The
// host it builds registers every module that expo-module.config.json lists for Android, keeps
// the current activity, and forwards activity results to the modules' OnActivityResult.
package expo.modules

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.facebook.react.ReactHost
import com.facebook.react.ReactPackage
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.ModuleHolder
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.OnActivityResultPayload
import org.json.JSONObject

object ExpoReactHostFactory {
  fun getDefaultReactHost(context: Context, packageList: List<ReactPackage>): ReactHost =
    ExpoReactHost(AppContext(context))
}

private class ExpoReactHost(private val appContext: AppContext) : ReactHost {
  private val modules: Map<String, ModuleHolder> = run {
    val config = ExpoReactHost::class.java.classLoader!!
      .getResourceAsStream("expo-module.config.json")!!
      .use { JSONObject(it.readBytes().decodeToString()) }
    val classes = config.getJSONObject("android").getJSONArray("modules")
    (0 until classes.length()).associate { i ->
      val module = Class.forName(classes.getString(i)).getDeclaredConstructor().newInstance() as Module
      val holder = ModuleHolder(module, appContext)
      holder.name to holder
    }
  }

  override fun onHostResume(activity: Activity?) {
    appContext.currentActivity = activity
  }

  override fun onHostDestroy(activity: Activity?) {
    if (appContext.currentActivity === activity) appContext.currentActivity = null
  }

  override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
    val payload = OnActivityResultPayload(requestCode, resultCode, data)
    modules.values.forEach { it.onActivityResult(activity, payload) }
  }

  override fun module(name: String): ModuleHolder? = modules[name]
}
