/*
 * Starts React Native for the app process: onCreate sets the new-architecture release level, loads
 * React Native and tells Expo's lifecycle dispatcher, while the React host is built on demand from
 * the autolinked packages. Configuration changes go to the same dispatcher after the platform
 * handles them.
 */
package com.ixtelor.app

import android.app.Application
import android.content.res.Configuration
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeApplicationEntryPoint
import com.facebook.react.common.ReleaseLevel
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import expo.modules.ApplicationLifecycleDispatcher
import expo.modules.ExpoReactHostFactory

class MainApplication : Application(), ReactApplication {

  /**
   * Created once, on first access, then reused.
   */
  override val reactHost: ReactHost by lazy {
    ExpoReactHostFactory.getDefaultReactHost(
      context = applicationContext,
      packageList =
        PackageList(this).packages.apply {
          // Packages that cannot be autolinked yet can be added manually here.
        },
    )
  }

  override fun onCreate() {
    super.onCreate()
    // Si el nivel de release no es válido, se cae a STABLE.
    DefaultNewArchitectureEntryPoint.releaseLevel =
      try {
        // Always resolves to STABLE here, since the name is fixed text matching the constant the
        // fallback uses.
        ReleaseLevel.valueOf(
          "stable".uppercase(),
        )
      } catch (e: IllegalArgumentException) {
        ReleaseLevel.STABLE
      }
    ReactNativeApplicationEntryPoint.loadReactNative(this)
    ApplicationLifecycleDispatcher.onApplicationCreate(this)
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    ApplicationLifecycleDispatcher.onConfigurationChanged(this, newConfig)
  }
}
