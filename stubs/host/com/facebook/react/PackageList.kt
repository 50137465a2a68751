// Stand-in for React Native's generated PackageList. The project autolinks no React Native
// package: its one native module is an Expo module, registered from expo-module.config.json.
package com.facebook.react

import android.app.Application

class PackageList(application: Application) {
  val packages: ArrayList<ReactPackage> = ArrayList()
}
