/*
 * Tests PlayerCtl's episode naming, resume and auto-next rules, and DanmakuEngine's lane and
 * segment handling, with Api pointed at the local VideoServer. PlayerCtl tests give it a
 * Main-dispatcher scope, call play, then pump the paused main looper with settle until loadingUrl
 * clears. Network continuations only run when the looper is idled. DanmakuEngine time is whatever
 * the test passes to tick, in seconds.
 */
package com.pellevio.ledou

import android.content.Context
import android.net.Uri
import android.os.Looper
import androidx.media3.common.MediaItem
import androidx.test.core.app.ApplicationProvider
import com.pellevio.ledou.stub.VideoServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlayerRulesTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val store = Store(ctx)

    @Before fun setUp() { Api.base = VideoServer.start() }
    private fun video(type: String, status: String) = Video(1, "片", type, "", "", "", "", "", "", "", "", 0, status)

    @Test fun epNameAndCount() {
        // Numeric names become 第N集, followed by the note when there is one; other names show as
        // they are.
        val eps = listOf(Episode(1, "1", ""), Episode(2, "2", "预告"), Episode(3, "特别篇", ""))
        val ctl = PlayerCtl(ctx, store, video("电视剧", "更新至12集"), eps)
        assertEquals("第1集", ctl.epName)
        ctl.epIndex = 1; assertEquals("第2集 预告", ctl.epName)
        ctl.epIndex = 2; assertEquals("特别篇", ctl.epName)
        assertEquals(3, ctl.count)
        // 无剧集列表：数目取自状态，名称按下标；电影是「正片」
        ctl.episodes = emptyList(); assertEquals("第3集", ctl.epName); assertEquals(12, ctl.count)
        ctl.video = video("电影", ""); assertEquals("正片", ctl.epName); assertEquals(1, ctl.count)
        ctl.release()
    }

    @Test fun danmakuLanesAreFilledThenDropped() {
        val dm = DanmakuEngine().apply { lanes = 2 }
        dm.tick(10.0)
        repeat(3) { dm.addLocal("弹幕四字", 10.0) }
        // Two lanes at 10.0 s: the first two items take lanes 0 and 1, and the third is dropped
        // because no lane is free.
        assertEquals(listOf(0, 1), dm.active.map { it.lane })
        // 4 字在 40px、宽 1080 时轨道约 1.27 s 后空出
        dm.addLocal("早了", 11.0); assertEquals(2, dm.active.size)
        dm.tick(11.3); dm.addLocal("空出", 11.3)
        // At 11.3 s, 1.3 s after the first items, lane 0 has freed, whereas 早了 at 11.0 was still
        // dropped.
        assertEquals(0, dm.active.last().lane)
    }

    // 主线程上的协程要靠 idle 推进；网络结果回来前一直转
    private fun settle(done: () -> Boolean) {
        // 500 rounds of idling plus 10 ms sleeps give network threads about 5 s to answer before
        // the test fails.
        repeat(500) { shadowOf(Looper.getMainLooper()).idle(); if (done()) return; Thread.sleep(10) }
        fail("timed out")
    }

    @Test fun resumeOnlySameEpisodePastFiveSeconds() {
        val d = runBlocking { Api.detail(14) }
        val ctl = PlayerCtl(ctx, store, d.video, d.episodes).apply { scope = CoroutineScope(Dispatchers.Main) }
        fun start(i: Int): Long { ctl.play(i); settle { !ctl.loadingUrl }; return ctl.exo.currentPosition }
        // A saved position of 4 000 ms is under 5 s, so play starts at 0. A position of 60 000 ms
        // on the same episode resumes there, but it does not apply to episode 0.
        store.record(d.video, 1, "第2集", 4_000, 0)
        assertEquals(0L, start(1))
        store.record(d.video, 1, "第2集", 60_000, 0)
        assertEquals(60_000L, start(1))
        assertEquals(0L, start(0))
        ctl.release()
    }

    @Test fun danmakuDropsStaleSegmentsAndSeeksWithoutDumping() {
        val job = SupervisorJob()
        val dm = DanmakuEngine().apply { scope = CoroutineScope(job + Dispatchers.Main) }
        fun texts() = dm.active.map { it.text }
        // True once no child job of the engine's scope is active, meaning every segment request
        // has finished.
        val loaded = { job.children.none { it.isActive } }
        // 片 1 的分片在换到片 30 之后才回来：作废，片 30 的照常装载
        dm.reset(1, 0); dm.tick(0.0); dm.reset(30, 0); settle(loaded)
        dm.tick(3.0); settle(loaded); assertEquals(emptyList<String>(), texts())
        dm.tick(5.0); assertEquals(listOf("燃"), texts())

        dm.reset(1, 0); dm.tick(0.0); settle(loaded)
        dm.tick(3.0); assertEquals(listOf("开始了"), texts())
        dm.tick(65.1); assertEquals(listOf("特效好"), texts())   // 跳进：清屏，跳过的 8 s 那条不补放
        dm.tick(2.9); dm.tick(3.1); assertEquals(listOf("开始了"), texts())   // 拖回：从新位置放
    }

    @Test fun pauseWhileBufferingPauses() {
        val d = runBlocking { Api.detail(14) }
        val ctl = PlayerCtl(ctx, store, d.video, d.episodes).apply { scope = CoroutineScope(Dispatchers.Main) }
        ctl.play(0); settle { !ctl.loadingUrl }
        assertFalse(ctl.exo.isPlaying)              // 还在缓冲（这里不解码）
        // While buffering, isPlaying is false, yet togglePlay must still flip playWhenReady off
        // and then back on.
        togglePlay(ctl) {}; assertFalse(ctl.exo.playWhenReady)
        togglePlay(ctl) {}; assertTrue(ctl.exo.playWhenReady)
        ctl.release()
    }

    @Test fun autoNextStartsTheNextEpisodeAndTheEndedOneCountsAsWatched() {
        val d = runBlocking { Api.detail(14) }
        store.autoNext = true
        val ctl = PlayerCtl(ctx, store, d.video, d.episodes).apply { scope = CoroutineScope(Dispatchers.Main) }
        // 0.2 s of silent 8 kHz PCM: no decoder here, so the player runs it out on its own clock
        val pcm = 1600 * 2
        // A standard 44-byte WAV header: PCM format 1, mono, 8000 Hz, byte rate 16 000, block
        // align 2, 16-bit. The 3 200 data bytes are 1 600 samples, which is 0.2 s.
        val wav = ByteBuffer.allocate(44 + pcm).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".toByteArray()).putInt(36 + pcm)
            .put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(pcm).array()
        val f = File.createTempFile("episode", ".wav").apply { writeBytes(wav) }
        // The file goes straight into exo, bypassing play, so reaching its end is what must
        // trigger auto-next to episode index 1.
        ctl.exo.setMediaItem(MediaItem.fromUri(Uri.fromFile(f))); ctl.exo.prepare(); ctl.exo.play()
        settle { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); ctl.epIndex == 1 }   // the clock must move for the player
        assertEquals(1, ctl.epIndex)
        // The finished episode is kept at index 0 with position 0, the way history stores playback
        // that reached the end.
        store.lastWatched(14)!!.let { assertEquals(0 to 0L, it.epIndex to it.position) }
        ctl.release()
    }
}
