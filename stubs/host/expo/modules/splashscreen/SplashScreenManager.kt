// Stand-in for Expo's SplashScreenManager: the splash screen is a view of the host; none is shown.
package expo.modules.splashscreen

import android.app.Activity

object SplashScreenManager {
  fun registerOnActivity(activity: Activity) {}
}
