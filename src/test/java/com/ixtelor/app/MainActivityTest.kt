package com.ixtelor.app

import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.device.DeviceOs

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  @Test
  fun launchesAndRegistersTheModule() {
    val activity = DeviceOs.launch()
    assertTrue(activity is MainActivity)
    val app = activity.application as MainApplication
    val mp3Gain = app.reactHost.module("Mp3Gain")!!
    assertSame(activity, mp3Gain.module.appContext.throwingActivity)
  }
}
