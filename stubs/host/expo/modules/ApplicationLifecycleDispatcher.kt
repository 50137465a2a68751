// Stand-in for Expo's ApplicationLifecycleDispatcher. It hands the application's events to the
// Expo packages' lifecycle listeners; the project's module registers none.
package expo.modules

import android.app.Application
import android.content.res.Configuration

object ApplicationLifecycleDispatcher {
  fun onApplicationCreate(application: Application) {}

  fun onConfigurationChanged(application: Application, newConfig: Configuration) {}
}
