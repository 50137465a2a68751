package com.ixtelor.mp3gain

import java.io.File
import kotlin.math.PI
import kotlin.math.log10
import kotlin.math.sin
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class Mp3EngineTest {
  private val tone = javaClass.getResourceAsStream("/tone.mp3")!!.readBytes()

  @Test
  fun scanSkipsTheId3v2TagAndJunkBetweenFrames() {
    val frames = Mp3Frames.scan(tone)
    // lame's tag: 10-byte header and a 93-byte body.
    assertEquals(103, frames.first().offset)
    // A tag whose body holds a whole frame, and 3 junk bytes after the first frame.
    val first = tone.copyOfRange(103, 103 + frames[0].header.frameLength)
    val tag = byteArrayOf('I'.code.toByte(), 'D'.code.toByte(), '3'.code.toByte(), 3, 0, 0, 0, 0) +
      byteArrayOf((first.size shr 7).toByte(), (first.size and 0x7F).toByte())
    val junk = byteArrayOf(0x11, 0x22, 0x33)
    val end = 103 + first.size
    val data = tag + first + tone.copyOfRange(103, end) + junk + tone.copyOfRange(end, tone.size)
    val found = Mp3Frames.scan(data)
    assertEquals(frames.size, found.size)
    assertEquals(10 + first.size, found[0].offset)
    assertEquals(found[0].offset + first.size + 3, found[1].offset)
  }

  @Test
  fun gainClampsAreCountedAndCrcsRewritten() {
    val frames = Mp3Frames.scan(tone)
    assertTrue(frames.all { it.header.hasCrc && Crc16.matches(tone, it) })

    val (floor, down) = Mp3FrameGain.apply(tone, -255)
    assertEquals(4 * frames.size, down.granulesClamped)
    val (up, raised) = Mp3FrameGain.apply(floor, 10)
    assertEquals(0, raised.granulesClamped)
    assertEquals(frames.size, raised.framesTouched)
    assertTrue(frames.all { Crc16.matches(up, it) })
    assertFalse(up.contentEquals(floor))
    assertArrayEquals(floor, Mp3FrameGain.apply(up, -10).first)
    assertEquals(4 * frames.size, Mp3FrameGain.apply(up, 250).second.granulesClamped)
  }

  @Test
  fun loudnessOfAToneIsGatedAgainstSilence() {
    fun measure(seconds: Double, channels: Int, level: (Double) -> Double): Double {
      val rate = 48000
      val n = (seconds * rate).toInt()
      val pcm = FloatArray(n * channels) { i -> level((i / channels).toDouble() / rate).toFloat() }
      return Loudness().apply { onFormat(rate, channels); onSamples(pcm, n) }.integratedLufs()
    }
    val sine = { t: Double -> 0.5 * sin(2 * PI * 1000 * t) }
    // A 1 kHz sine at -6.02 dBFS in both channels measures -6.02 LUFS; in one, -9.03.
    assertEquals(-6.02, measure(3.0, 2, sine), 0.05)
    assertEquals(-9.03, measure(3.0, 1, sine), 0.05)
    // Silence after the tone falls under the absolute gate; of the 30 blocks that hold tone, the
    // three that straddle its end hold 3/4, 2/4 and 1/4 of it.
    assertEquals(-6.02 + 10 * log10(28.5 / 30), measure(9.0, 2) { t -> if (t < 3.0) sine(t) else 0.0 }, 0.02)
    assertEquals(Double.NEGATIVE_INFINITY, measure(1.0, 2) { 0.0 }, 0.0)
  }

  @Test
  fun clippingDecodeIsMeasuredAgainWithAMargin() {
    fun samples(level: Float) = FloatArray(48000) { if (it % 2 == 0) level else -level }
    fun plain(level: Float) = Analyzer().apply { onFormat(48000, 1); onSamples(samples(level), 48000) }.result()
    val temps = ArrayList<File>()
    val deleted = ArrayList<File>()
    // The original clips, and so does a copy attenuated by no more than clipsUpTo steps.
    fun analyze(clipsUpTo: Int, input: () -> ByteArray) = ClipMarginAnalyzer.analyze(
      path = "song.mp3",
      input = input,
      decode = { p, sink ->
        val steps = if (p == "song.mp3") 0 else p.substringAfterLast("margin").substringBefore(".").toInt()
        sink.onFormat(48000, 1)
        sink.onSamples(samples(if (steps > clipsUpTo) 0.25f else 1.0f), 48000)
        false
      },
      tempFileFor = { steps -> File("margin${-steps}.tmp").also { temps.add(it) } },
      writeTemp = { _, bytes -> assertTrue(Mp3Frames.scan(bytes).isNotEmpty()) },
      deleteTemp = { deleted.add(it) },
    )
    val once = analyze(clipsUpTo = 0) { tone }
    assertEquals(6.0, once.marginDb, 0.0)
    assertEquals(plain(0.25f).lufs + 6.0, once.result.lufs, 1e-9)
    assertEquals(plain(0.25f).peakDb + 6.0, once.result.peakDb, 1e-9)
    assertEquals(temps, deleted)

    val twice = analyze(clipsUpTo = 4) { tone }
    assertEquals(12.0, twice.marginDb, 0.0)
    assertEquals(listOf("margin4.tmp", "margin4.tmp", "margin8.tmp"), deleted.map { it.name })

    val unreadable = analyze(clipsUpTo = 0) { throw IoException("gone") }
    assertEquals(0.0, unreadable.marginDb, 0.0)
    assertEquals(plain(1.0f), unreadable.result)
    assertEquals(temps, deleted)
  }
}
