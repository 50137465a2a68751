package com.ixtelor.mp3gain

import android.app.Notification
import android.app.NotificationManager
import com.ixtelor.app.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.device.DeviceOs

@RunWith(RobolectricTestRunner::class)
class BackgroundJobsTest {
  private val host = AppUnderTest()
  private val notifications = shadowOf(host.app.getSystemService(NotificationManager::class.java))

  private fun Notification.text(key: String) = extras.getCharSequence(key)?.toString()

  @Test
  fun progressRunsInTheForegroundUntilStopped() {
    host.call("startBackground", "Procesando", "song.mp3")
    val service = DeviceOs.runServices(host.app).single() as ProcessingService
    val shown = shadowOf(service).lastForegroundNotification
    assertEquals("Procesando", shown.text(Notification.EXTRA_TITLE))
    assertEquals("song.mp3", shown.text(Notification.EXTRA_TEXT))
    assertTrue(shown.flags and Notification.FLAG_ONGOING_EVENT != 0)

    host.call("updateBackground", "2 de 5", 0.456)
    val updated = notifications.allNotifications.single()
    assertEquals("Procesando", updated.text(Notification.EXTRA_TITLE))
    assertEquals("2 de 5", updated.text(Notification.EXTRA_TEXT))
    assertEquals(46, updated.extras.getInt(Notification.EXTRA_PROGRESS))

    host.call("stopBackground")
    DeviceOs.runServices(host.app)
    assertTrue(shadowOf(service).isStoppedBySelf || shadowOf(service).isForegroundStopped)
    assertEquals(0, notifications.size())
    host.call("updateBackground", "tarde", 0.9)
    assertEquals(0, notifications.size())
  }

  @Test
  fun noticeIsDismissibleAndOpensTheApp() {
    host.call("notify", "Listo", "3 archivos")
    val notice = notifications.allNotifications.single()
    assertEquals("ixtelor_avisos", notice.channelId)
    assertEquals("3 archivos", notice.text(Notification.EXTRA_TEXT))
    assertTrue(notice.flags and Notification.FLAG_AUTO_CANCEL != 0)
    assertEquals(0, notice.flags and Notification.FLAG_ONGOING_EVENT)
    assertNotNull(host.app.getDrawable(notice.smallIcon.resId))
    assertEquals(MainActivity::class.java.name, shadowOf(notice.contentIntent).savedIntent.component!!.className)
  }
}
