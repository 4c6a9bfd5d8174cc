/*
 * Tests SearchScreen and the searchMore pager against the local VideoServer. host wires
 * Store.onChange to a version counter the screen reads, so edits to saved searches recompose it.
 * search replaces the field's text and presses 搜索. found is the first page for 长安, fetched
 * directly once setUp has set Api.base.
 */
package com.pellevio.ledou

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.pellevio.ledou.stub.VideoServer
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchScreenTest {
    @get:Rule val rule = createComposeRule()
    private val store = Store(ApplicationProvider.getApplicationContext())
    private var opened: Video? = null
    private var backs = 0
    private val found by lazy { runBlocking { Api.search("长安", 1) } }

    @Before fun setUp() { VideoServer.start().let { Api.base = it; Fallback.base = "$it/backup" } }

    private fun host(initial: String = "") {
        val ver = mutableIntStateOf(0)
        store.onChange = { ver.intValue++ }
        rule.setContent { SearchScreen(store, ver.intValue, initial, { backs++ }, { opened = it }) }
    }
    private fun search(q: String) {
        rule.onNode(hasSetTextAction()).performTextReplacement(q)
        rule.onNodeWithText("搜索").performClick()
    }
    private fun waitFor(t: String) = rule.waitUntil(5000) { rule.onAllNodesWithText(t).fetchSemanticsNodes().isNotEmpty() }

    @Test fun searchShowsMatchesAndRecordsItFirst() {
        store.addSearch("小熊")
        host(); search("长安")
        found.forEach { waitFor(it.name) }
        // The new query is saved at the front, ahead of the older 小熊.
        assertEquals(listOf("长安", "小熊"), store.searches)
        rule.onNodeWithText(found[1].name).performClick()
        assertEquals(found[1], opened)
        rule.onNodeWithContentDescription("返回").performClick()
        assertEquals(1, backs)
    }

    @Test fun nextPagesAppendUntilShortPage() = runBlocking {
        // No title matches more than a page, so this feeds the load the server's match-all "".
        val all = (1..3).flatMap { Api.search("", it) }
        // The three pages hold more than two pages' worth. Four calls must end with all three
        // concatenated, page at 3 and ended set.
        assertTrue(all.size > 2 * Api.PAGE)
        val results = mutableStateOf(emptyList<Video>()); val page = mutableIntStateOf(0); val ended = mutableStateOf(false)
        // coroutineScope waits for the load launched in it, so each call finishes before the next
        // one reads page and ended.
        repeat(4) { coroutineScope { searchMore(mutableStateOf(""), results, page, ended, mutableStateOf(false), this) } }
        assertEquals(all, results.value)
        assertEquals(3, page.intValue)
        assertTrue(ended.value)
    }

    @Test fun noMatchClearsOldResultsAndSaysSo() {
        host("长安")
        waitFor(found[0].name)
        search("无此片")
        // A miss must both show the 没有找到 message and drop the earlier 长安 results.
        waitFor("没有找到「无此片」")
        rule.onNodeWithText(found[0].name).assertDoesNotExist()
    }

    @Test fun blankQueryRunsNothing() {
        host(); search("  ")
        rule.waitForIdle()
        // A whitespace-only query is neither saved nor loaded.
        assertTrue(store.searches.isEmpty())
        rule.onNodeWithText("加载中…").assertDoesNotExist()
    }

    @Test fun recentChipRerunsAndClearEmptiesThem() {
        store.addSearch("长安"); store.addSearch("小熊")
        host()
        rule.onNodeWithText("长安").performClick()
        waitFor(found[0].name)
        // Rerunning 长安 moves it back in front of 小熊, which had been added after it.
        assertEquals(listOf("长安", "小熊"), store.searches)
        rule.onNode(hasSetTextAction()).performTextClearance()
        // With the field cleared, the recent list and its 清空 action show again. 清空 must empty both
        // the chips and the store.
        rule.onNodeWithText("清空").performClick()
        rule.onNodeWithText("小熊").assertDoesNotExist()
        assertTrue(store.searches.isEmpty())
    }
}
