// Part of the Expo host stand-in: one registered module as JavaScript reaches it. JavaScript
// calls its functions by name, with JSON-like arguments, and listens to the events it sends.
package expo.modules.kotlin

import android.app.Activity
import expo.modules.kotlin.exception.CodedException
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinitionData
import expo.modules.kotlin.modules.OnActivityResultPayload
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CopyOnWriteArrayList

class ModuleHolder(val module: Module, appContext: AppContext) {
  private val definition: ModuleDefinitionData
  private val listeners = CopyOnWriteArrayList<Pair<String, (Map<String, Any?>?) -> Unit>>()

  init {
    module.appContext = appContext
    module.holder = this
    definition = module.definition()
  }

  val name: String get() = definition.name

  /** Calls [function] as JavaScript would; the future settles like its promise. */
  fun call(function: String, vararg args: Any?): CompletableFuture<Any?> {
    val future = CompletableFuture<Any?>()
    val body = definition.functions[function]
      ?: return future.apply {
        completeExceptionally(CodedException("ERR_FUNCTION_NOT_FOUND", "$name.$function", null))
      }
    body(args.toList(), object : Promise {
      override fun resolve(value: Any?) {
        future.complete(value)
      }

      override fun reject(exception: CodedException) {
        future.completeExceptionally(exception)
      }
    })
    return future
  }

  fun addListener(event: String, listener: (Map<String, Any?>?) -> Unit) {
    listeners.add(event to listener)
  }

  internal fun emit(event: String, body: Map<String, Any?>?) {
    for ((name, listener) in listeners) if (name == event) listener(body)
  }

  internal fun onActivityResult(activity: Activity, payload: OnActivityResultPayload) {
    definition.activityResultHandlers.forEach { it(activity, payload) }
  }
}
