// Stand-in for React Native's ReactHost (the host program, which cannot run on a JVM). It keeps
// the current activity, forwards activity results to the native modules and, in place of the
// JavaScript engine, hands out the registered native modules by name.
package com.facebook.react

import android.app.Activity
import android.content.Intent
import expo.modules.kotlin.ModuleHolder

interface ReactHost {
  fun onHostResume(activity: Activity?)

  fun onHostDestroy(activity: Activity?)

  fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?)

  /** The native module registered as [name], as JavaScript reaches it. */
  fun module(name: String): ModuleHolder?
}
