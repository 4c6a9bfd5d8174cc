package com.pellevio.ledou

import android.content.Context
import android.os.Looper
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.pellevio.ledou.stub.VideoServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** DetailScreen against the stand-in server, with a real Store and PlayerCtl (ExoPlayer doesn't decode here). */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class DetailScreenTest {
    // 效果在测试线程上跑（默认的 Unconfined 会让 IO 之后的续体留在 IO 线程，而 ExoPlayer 只认主线程）
    @get:Rule val rule = createComposeRule(Dispatchers.Main)
    private val base = VideoServer.start()
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val store = Store(ctx)
    private val shown = mutableStateOf(true)
    private val ver = mutableIntStateOf(0)
    private lateinit var ctl: PlayerCtl

    @Before fun setUp() { Api.base = base; Fallback.base = "$base/backup"; store.onChange = { ver.intValue++ } }
    // 限流冷却是全局的：别让前面的测试带进来
    @Before fun coolDownOff() = PlayerCtl::class.java.getDeclaredField("wallUntil").run { isAccessible = true; setLong(null, 0L) }

    private fun open(id: Int): Detail {
        val d = runBlocking { Api.detail(id) }
        rule.setContent {
            val c = LocalContext.current
            ctl = remember { PlayerCtl(c, store, d.video, emptyList()) }
            if (shown.value) DetailScreen(d.video, store, ver.intValue, { shown.value = false }, {}, ctl)
        }
        return d
    }
    private fun uri(c: PlayerCtl = ctl) = c.exo.currentMediaItem?.localConfiguration?.uri?.toString()
    private fun played(d: Detail, i: Int) = runBlocking { Api.playUrl(ctx, d.video.id, d.episodes[i], i) }
        .also { u -> until { uri() == u } }
    private fun until(cond: () -> Boolean) = rule.waitUntil(5000) { shadowOf(Looper.getMainLooper()).idle(); cond() }

    @Test fun opensAtHistoryEpisodeAndPositionAndFavourites() {
        store.record(runBlocking { Api.detail(14) }.video, 2, "第3集", 90_000, 1_200_000)
        val d = open(14)
        played(d, 2)
        assertEquals(2, ctl.epIndex)
        assertEquals(90_000L, ctl.exo.currentPosition)
        rule.onNodeWithText("全部24集 >").assertExists()
        rule.onNodeWithText("收藏").performClick()
        assertTrue(store.isFav(14))
        rule.onNodeWithText("已收藏").assertExists()
    }

    @Test fun chipsPlayTheirEpisodeAndLeavingSavesPosition() {
        val d = open(14)
        played(d, 0)
        rule.onNodeWithText("5").performClick()
        played(d, 4)
        rule.onNodeWithText("全部24集 >").performClick()
        rule.onNodeWithText("20").performClick()
        played(d, 19)
        rule.onNodeWithText("关闭").assertDoesNotExist()   // 选集面板已收起
        ctl.exo.seekTo(123_000)
        shown.value = false
        rule.waitForIdle()
        store.lastWatched(14)!!.let { assertEquals(19 to 123_000L, it.epIndex to it.position) }
    }

    @Test fun seasonChipLoadsTheOtherVideo() {
        played(open(28), 0)
        rule.onNodeWithText("小熊果果 第二季").performClick()
        played(runBlocking { Api.detail(29) }, 0)
        assertEquals(29, ctl.video.id)
    }

    @Test fun rateLimitedVideoPlaysBackupLineAndCoolsDown() {
        val d = open(3)
        val lines = runBlocking { Fallback.lines(d.video, 0) }
        until { uri() in lines }
        // 冷却期间别的片也直接走备用线路
        val other = runBlocking { Api.detail(14) }
        val c2 = PlayerCtl(ctx, store, other.video, other.episodes).apply { scope = CoroutineScope(Dispatchers.Main) }
        c2.play(0)
        val lines2 = runBlocking { Fallback.lines(other.video, 0) }
        until { uri(c2) in lines2 }
        c2.release()
    }
}
