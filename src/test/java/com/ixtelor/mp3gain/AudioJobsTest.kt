package com.ixtelor.mp3gain

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AudioJobsTest {
  @get:Rule val dir = TemporaryFolder()
  private val host = AppUnderTest()
  private val tone: String by lazy {
    File(dir.root, "tone.mp3").apply { writeBytes(AudioJobsTest::class.java.getResourceAsStream("/tone.mp3")!!.readBytes()) }.path
  }

  @Suppress("UNCHECKED_CAST")
  private fun analyze(path: String) = host.call("analyze", path) as Map<String, Any?>

  @Test
  fun analyzeMeasuresARealMp3() {
    val r = analyze(tone)
    // A 1 kHz sine at half scale in both channels, for 1 s. Encoded, it peaks about 0.4 dB lower,
    // and the encoder's delay and padding add silence that the few gating blocks partly hold.
    assertEquals(-6.0, r["lufs"] as Double, 0.75)
    assertEquals(-6.0, r["peakDb"] as Double, 0.75)
    assertEquals("true", r["peakKind"])
    assertTrue((r["durationMs"] as Long) in 1000L..1100L)
    assertEquals(44100, r["sampleRate"])
    assertEquals(2, r["channels"])
    val pct = host.progress.map { it["pct"] as Double }
    assertTrue(pct.size > 2 && pct.zipWithNext().all { (a, b) -> a <= b })
    assertEquals(mapOf("path" to tone, "phase" to "analyze", "pct" to 1.0), host.progress.last())
  }

  @Test
  fun applyGainWritesAVerifiedCopy() {
    val out = File(dir.root, "out/tone.mp3").path
    @Suppress("UNCHECKED_CAST")
    val r = host.call("applyGain", tone, out, -4) as Map<String, Any?>
    assertEquals(out, r["outPath"])
    assertEquals(-4, r["stepsApplied"])
    assertEquals(Mp3Frames.scan(File(tone).readBytes()).size - 1, r["framesTouched"])
    // Four steps of 1.5 dB.
    assertEquals(analyze(tone)["lufs"] as Double - 6.0, analyze(out)["lufs"] as Double, 0.2)
    assertEquals(true, host.call("verifyCopy", out, tone))

    val bytes = File(out).readBytes()
    val frame = Mp3Frames.scan(bytes)[10]
    bytes[frame.offset + frame.header.frameLength - 1] = (bytes[frame.offset + frame.header.frameLength - 1] + 1).toByte()
    File(out).writeBytes(bytes)
    assertEquals(false, host.call("verifyCopy", out, tone))
  }

  @Test
  fun cancelledApplyWritesNothingUntilReset() {
    val out = File(dir.root, "out.mp3")
    host.call("cancel")
    assertEquals("CANCELLED", host.rejection("applyGain", tone, out.path, 2))
    assertFalse(out.exists())
    host.call("resetCancel")
    host.call("applyGain", tone, out.path, 2)
    assertTrue(out.isFile)
  }

  @Test
  fun unreadableInputsAreRefusedWithTheirCodes() {
    assertEquals("IO_ERROR", host.rejection("analyze", File(dir.root, "missing.mp3").path))
    val text = File(dir.root, "notes.mp3").apply { writeText("not audio at all\n".repeat(100)) }
    assertEquals("UNSUPPORTED_FORMAT", host.rejection("analyze", text.path))
  }
}
