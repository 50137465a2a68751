package com.ixtelor.mp3gain

import com.ixtelor.app.MainApplication
import expo.modules.kotlin.exception.CodedException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import stubs.device.DeviceOs

/** The app launched as a user launches it, and its Mp3Gain module as JavaScript reaches it. */
class AppUnderTest {
  val activity = DeviceOs.launch()
  val app = activity.application as MainApplication
  val mp3Gain = app.reactHost.module("Mp3Gain")!!
  val progress = CopyOnWriteArrayList<Map<String, Any?>>()

  init {
    mp3Gain.addListener("progress") { progress.add(it!!) }
  }

  fun call(function: String, vararg args: Any?): Any? = await(mp3Gain.call(function, *args))

  /** Calls a picker function and answers the picker with [items] (none: the user cancels). */
  fun pick(function: String, items: List<String>): Any? {
    val pending = mp3Gain.call(function)
    assertTrue(DeviceOs.answerPicker(activity, items))
    return await(pending)
  }

  private fun await(pending: Future<Any?>): Any? =
    try {
      pending.get(60, TimeUnit.SECONDS)
    } catch (e: ExecutionException) {
      throw e.cause!!
    }

  fun rejection(function: String, vararg args: Any?): String =
    assertThrows(CodedException::class.java) { call(function, *args) }.code
}
