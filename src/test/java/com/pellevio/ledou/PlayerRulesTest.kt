package com.pellevio.ledou

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayerRulesTest {
    private fun video(type: String, status: String) = Video(1, "片", type, "", "", "", "", "", "", "", "", 0, status)

    @Test fun epNameAndCount() {
        val eps = listOf(Episode(1, "1", ""), Episode(2, "2", "预告"), Episode(3, "特别篇", ""))
        val ctl = PlayerCtl(ApplicationProvider.getApplicationContext(), Store(ApplicationProvider.getApplicationContext()),
            video("电视剧", "更新至12集"), eps)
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
        assertEquals(listOf(0, 1), dm.active.map { it.lane })
        // 4 字在 40px、宽 1080 时轨道约 1.27 s 后空出
        dm.addLocal("早了", 11.0); assertEquals(2, dm.active.size)
        dm.tick(11.3); dm.addLocal("空出", 11.3)
        assertEquals(0, dm.active.last().lane)
    }

    @Test fun danmakuSeekClearsScreen() {
        val dm = DanmakuEngine()
        dm.tick(10.0); dm.addLocal("a", 10.0)
        dm.tick(10.4); assertEquals(1, dm.active.size)   // 正常前进：保留
        dm.tick(20.0); assertEquals(0, dm.active.size)   // 大幅跳进：清屏
        dm.addLocal("b", 20.0); dm.tick(19.0); assertEquals(0, dm.active.size)  // 倒退：清屏
        dm.enabled = false; dm.tick(19.1); dm.addLocal("c", 19.1); dm.tick(19.2)
        assertEquals(0, dm.active.size)
    }
}
