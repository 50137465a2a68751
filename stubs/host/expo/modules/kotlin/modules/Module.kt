// Stand-in for Expo's Module: a native module, its definition and its events.
package expo.modules.kotlin.modules

import expo.modules.kotlin.AppContext
import expo.modules.kotlin.ModuleHolder

abstract class Module {
  lateinit var appContext: AppContext
    internal set

  internal var holder: ModuleHolder? = null

  abstract fun definition(): ModuleDefinitionData

  fun sendEvent(name: String, body: Map<String, Any?>? = null) {
    holder?.emit(name, body)
  }
}
