// Stand-in for React Native's ReactNativeApplicationEntryPoint. On a device it loads React
// Native's native libraries; the stand-in has none to load.
package com.facebook.react

import android.content.Context

object ReactNativeApplicationEntryPoint {
  fun loadReactNative(context: Context) {}
}
