// Stand-in for Expo's module definition DSL: Name, Events, Function, AsyncFunction (Promise form
// and Coroutine blocks of 1 to 4 parameters) and OnActivityResult. Arguments arrive as JavaScript
// sends them (numbers as any Number) and are converted to the declared parameter types.
package expo.modules.kotlin.modules

import android.app.Activity
import android.content.Intent
import expo.modules.kotlin.Promise
import expo.modules.kotlin.exception.CodedException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

data class OnActivityResultPayload(val requestCode: Int, val resultCode: Int, val data: Intent?)

class ModuleDefinitionData(
  val name: String,
  val functions: Map<String, (List<Any?>, Promise) -> Unit>,
  val activityResultHandlers: List<(Activity, OnActivityResultPayload) -> Unit>,
)

fun Module.ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit): ModuleDefinitionData =
  ModuleDefinitionBuilder(this).apply(block).build()

class ModuleDefinitionBuilder(@PublishedApi internal val module: Module) {
  private var name = module.javaClass.simpleName
  @PublishedApi internal val functions = LinkedHashMap<String, (List<Any?>, Promise) -> Unit>()
  private val activityResultHandlers = ArrayList<(Activity, OnActivityResultPayload) -> Unit>()

  fun Name(name: String) {
    this.name = name
  }

  /** Declares the events the module sends; the stand-in delivers any event to its listeners. */
  fun Events(vararg names: String) {}

  /**
   * Expo's Function hands its return value to JavaScript synchronously. Here it settles the
   * caller's promise like an async function, and a thrown error becomes a rejection.
   */
  fun Function(name: String, body: () -> Any?) {
    functions[name] = { _, promise -> settle(promise) { body() } }
  }

  inline fun <reified P0, reified P1> Function(name: String, crossinline body: (P0, P1) -> Any?) {
    functions[name] = { args, promise -> settle(promise) { body(arg(args, 0), arg(args, 1)) } }
  }

  fun AsyncFunction(name: String, body: (Promise) -> Unit) {
    functions[name] = { _, promise ->
      try {
        body(promise)
      } catch (e: Throwable) {
        promise.reject(coded(e))
      }
    }
  }

  fun AsyncFunction(name: String) = AsyncFunctionBuilder(this, name)

  fun OnActivityResult(body: (Activity, OnActivityResultPayload) -> Unit) {
    activityResultHandlers.add(body)
  }

  /** Runs [body] in the app's background scope and settles the promise with its outcome. */
  @PublishedApi
  internal fun coroutine(name: String, body: suspend CoroutineScope.(List<Any?>) -> Any?) {
    functions[name] = { args, promise ->
      module.appContext.backgroundCoroutineScope.launch { settle(promise) { body(args) } }
    }
  }

  @PublishedApi
  internal inline fun settle(promise: Promise, body: () -> Any?) {
    val result = try {
      body()
    } catch (e: Throwable) {
      promise.reject(coded(e))
      return
    }
    promise.resolve(if (result == Unit) null else result)
  }

  @PublishedApi
  internal fun coded(e: Throwable): CodedException =
    e as? CodedException ?: CodedException("ERR_UNEXPECTED", e.message ?: e.javaClass.name, e)

  @PublishedApi
  internal inline fun <reified T> arg(args: List<Any?>, index: Int): T {
    val value = args.getOrNull(index)
    val converted = when {
      // Only a Number becomes an Int or a Double here. Expo's converters also build records,
      // enums, lists and maps of the declared types.
      value is Number && T::class == Int::class -> value.toInt()
      value is Number && T::class == Double::class -> value.toDouble()
      else -> value
    }
    if (converted !is T) {
      throw CodedException("ERR_ARGUMENT_CAST", "Argument $index: $value is not a ${T::class.simpleName}", null)
    }
    return converted
  }

  fun build() = ModuleDefinitionData(name, functions, activityResultHandlers)
}

class AsyncFunctionBuilder(
  @PublishedApi internal val owner: ModuleDefinitionBuilder,
  @PublishedApi internal val name: String,
) {
  inline infix fun <reified P0> Coroutine(crossinline body: suspend CoroutineScope.(P0) -> Any?) =
    owner.coroutine(name) { args -> body(owner.arg(args, 0)) }

  inline infix fun <reified P0, reified P1> Coroutine(
    crossinline body: suspend CoroutineScope.(P0, P1) -> Any?,
  ) = owner.coroutine(name) { args -> body(owner.arg(args, 0), owner.arg(args, 1)) }

  inline infix fun <reified P0, reified P1, reified P2> Coroutine(
    crossinline body: suspend CoroutineScope.(P0, P1, P2) -> Any?,
  ) = owner.coroutine(name) { args -> body(owner.arg(args, 0), owner.arg(args, 1), owner.arg(args, 2)) }

  inline infix fun <reified P0, reified P1, reified P2, reified P3> Coroutine(
    crossinline body: suspend CoroutineScope.(P0, P1, P2, P3) -> Any?,
  ) = owner.coroutine(name) { args ->
    body(owner.arg(args, 0), owner.arg(args, 1), owner.arg(args, 2), owner.arg(args, 3))
  }
}
