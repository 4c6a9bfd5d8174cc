/*
 * Checks the history, favorites, library and settings screens against a Store over the Robolectric
 * application's preferences. host wires Store.onChange to a version counter that is passed into
 * the screen, so changes made through the store after composing still recompose it. Persistence is
 * verified by reading a fresh Store(app). @After empties DCloudAdManager.filled so ad fills never
 * carry into the next test.
 */
package com.pellevio.ledou

import android.app.Application
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.test.core.app.ApplicationProvider
import com.pellevio.ledou.ads.Ads
import io.dcloud.ads.core.DCloudAdManager
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LibraryScreensTest {
    @get:Rule val rule = createComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val store = Store(app)
    private val opened = mutableListOf<Video>()
    private val calls = mutableListOf<String>()
    private fun video(id: Int, name: String) = Video.fromStored(JSONObject().put("id", id).put("name", name))

    /** Hosts a screen the way the app does: Store changes bump ver. */
    private fun host(screen: @Composable (Int) -> Unit) = rule.setContent {
        var ver by remember { mutableIntStateOf(0) }
        store.onChange = { ver++ }
        screen(ver)
    }
    /**
     * Finds a progress bar with value p on 0..1. The true flag searches the unmerged tree, so bars
     * inside merged rows are found.
     */
    private fun progress(p: Float) = rule.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo(p, 0f..1f)), true)

    @After fun noFill() = DCloudAdManager.filled.clear()

    @Test fun historyShowsEpisodeAndProgress_tapOpens_deleteRemovesOnlyThatVideo() {
        // Same name, two videos: rows are keyed by id, so both show.
        val a = video(1, "同名"); val b = video(2, "同名")
        // 30 000 of 120 000 ms watched gives the 0.25 progress asserted below; b is recorded with
        // zero duration.
        store.record(a, 0, "第1集", 30_000, 120_000)
        store.record(b, 1, "第2集", 0, 0)
        host { HistoryScreen(store, it, { calls += "back" }, opened::add) }
        progress(0.25f).assertExists()
        rule.onNodeWithText("看到 第1集").performClick()
        assertEquals(listOf(a), opened)
        // Clicks the second Button-role node. The checks after it require that only video 2's
        // entry went, both on screen and in a newly read Store.
        rule.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button))[1].performClick()
        rule.onNodeWithText("看到 第2集").assertDoesNotExist()
        rule.onNodeWithText("看到 第1集").assertExists()
        assertEquals(listOf(1), Store(app).history.map { it.video.id })
        rule.onNodeWithContentDescription("返回").performClick()
        assertEquals(listOf("back"), calls)
        // Removing through the store rather than the UI still empties the list, because onChange
        // bumps ver.
        store.removeHistory(1)
        rule.onNodeWithText("暂无观看记录").assertExists()
    }

    @Test fun favoritesShowEveryFavorite_tapOpens_emptySaysSo() {
        val a = video(1, "甲"); val b = video(2, "乙")
        store.toggleFav(a); store.toggleFav(b)
        host { FavoritesScreen(store, it, {}, opened::add) }
        rule.onNodeWithText("甲").assertExists()
        rule.onNodeWithText("乙").performClick()
        assertEquals(listOf(b), opened)
        // Toggling an existing favorite removes it, so this pair leaves none and the empty message
        // must show.
        store.toggleFav(a); store.toggleFav(b)
        rule.onNodeWithText("还没有收藏").assertExists()
    }

    @Test fun libraryRowShowsRecentHistory_andEntries() {
        val a = video(7, "最近的")
        store.record(a, 2, "第3集", 30_000, 120_000)
        // Each entry callback appends its own tag, so the last assert checks both which callback
        // ran and the click order.
        host { LibraryScreen(store, it, opened::add, { calls += "search" }, { calls += "history" }, { calls += "settings" }) }
        rule.onNodeWithText("第3集").assertExists()
        progress(0.25f).assertExists()
        rule.onNodeWithText("最近的").performClick()
        assertEquals(listOf(a), opened)
        rule.onNodeWithText("搜索影片").performClick()
        rule.onNodeWithText("观看历史").performClick()
        rule.onNodeWithText("设置").performClick()
        assertEquals(listOf("search", "history", "settings"), calls)
    }

    @Test fun switchesChangeStoreAndSurviveANewStore() {
        host { SettingsScreen(store, it) {} }
        // Both switches start on. A click must turn each one off and persist false, visible to a
        // new Store.
        rule.onNodeWithText("弹幕").performClick().assertIsOff()
        rule.onNodeWithText("自动连播").performClick().assertIsOff()
        assertFalse(Store(app).danmakuOn)
        assertFalse(Store(app).autoNext)
        rule.onNodeWithText("弹幕").performClick().assertIsOn()
        assertEquals(true, Store(app).danmakuOn)
    }

    @Test fun rewardGrants30MinutesOnlyWhenTheAdFilled() {
        Ads.init(app)
        host { SettingsScreen(store, it) {} }
        // With no fill, the reward attempt only shows the no-ad toast and grants no ad-free time.
        rule.onNodeWithText("看广告，免广告 30 分钟").performClick()
        rule.waitForIdle()
        assertEquals("暂时没有可观看的广告，请稍后再试", ShadowToast.getTextOfLatestToast())
        assertEquals(0L, Ads.adFreeLeftSec(app))
        // Once REWARD fills, the next attempt grants 30 minutes: 1800 s, allowing 2 s for elapsed
        // time.
        DCloudAdManager.filled += DCloudAdManager.REWARD
        rule.onNodeWithText("看广告，免广告 30 分钟").performClick()
        rule.onNodeWithText("免广告中 ", substring = true).assertExists()
        assertEquals(1800.0, Ads.adFreeLeftSec(app).toDouble(), 2.0)
    }
}
