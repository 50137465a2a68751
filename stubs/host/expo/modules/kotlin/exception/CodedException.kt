// Stand-in for Expo's CodedException: an error that reaches JavaScript with its code.
package expo.modules.kotlin.exception

open class CodedException(val code: String, message: String?, cause: Throwable?) :
  Exception(message, cause)
