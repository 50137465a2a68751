// Stand-in for Expo's AppContext: what a module reaches of the app (context, current activity,
// background scope).
package expo.modules.kotlin

import android.app.Activity
import android.content.Context
import expo.modules.kotlin.exception.CodedException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class AppContext(context: Context) {
  val reactContext: Context? = context.applicationContext

  @Volatile
  var currentActivity: Activity? = null

  val throwingActivity: Activity
    get() = currentActivity
      ?: throw CodedException("ERR_MISSING_ACTIVITY", "The current activity is no longer available", null)

  val backgroundCoroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
}
