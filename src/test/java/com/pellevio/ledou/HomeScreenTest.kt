/*
 * Drives HomeScreen against the local VideoServer, whose address setUp installs in Api.base before
 * each test. Expected names come from calling Api directly with runBlocking, so checks follow the
 * server's data rather than fixed titles. The UI is read by polling the semantics tree for text,
 * and scrolled through the first node offering scroll-to-index. The last two tests call
 * homeFeedPick and reloadChannel directly with their own state holders.
 */
package com.pellevio.ledou

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import com.pellevio.ledou.stub.VideoServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Effects on the main thread, as in the app (the test default resumes them on IO threads).
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    @get:Rule val rule = createComposeRule(Dispatchers.Main)
    private var opened: Video? = null

    /**
     * Resetting Api.base before each test undoes the /nope suffix that the failure tests append.
     * start returns the address of the server that is already running.
     */
    @Before fun server() { Api.base = VideoServer.start() }

    private fun start() = rule.setContent { HomeScreen({ opened = it }, {}, {}) }
    private fun shows(text: String) = rule.waitUntil(5000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    private fun gone(text: String) = rule.waitUntil(5000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }
    private fun scroller() = rule.onAllNodes(hasScrollToIndexAction()).onFirst()
    /**
     * performScrollToNode throws while the target is not yet loaded, so the scroll is retried
     * until one succeeds or 5 s pass.
     */
    private fun scrollTo(text: String) =
        rule.waitUntil(5000) { runCatching { scroller().performScrollToNode(hasText(text)) }.isSuccess }
    private fun page(q: Query, p: Int = 1) = runBlocking { Api.channel(q, p) }

    @Test fun feedShowsSectionsAndPosterOpensVideo() {
        val sections = runBlocking { Api.home() }
        start()
        shows(sections[0].videos[0].name)
        // Carousel (轮播图) sections are skipped, and every other section's title must be reachable
        // by scrolling.
        sections.filter { it.layout != "轮播图" }.forEach { scroller().performScrollToNode(hasText(it.title)) }
        val v = sections.last().videos[0]
        rule.onAllNodesWithText(v.name).onFirst().performClick()
        assertEquals(v.name, opened?.name)
    }

    @Test fun shuffleShowsNextPostersOfItsSection() {
        val movies = runBlocking { Api.home() }.first { it.title == "电影" }.videos
        start()
        shows("热播剧集")
        scroller().performScrollToIndex(3)
        shows(movies[0].name)
        // Video 6 is hidden before the 换一批 click and video 3 is hidden after it. So one click must
        // move the section to a later batch that includes 6.
        gone(movies[6].name)
        rule.onAllNodesWithText("换一批").onFirst().performClick()
        shows(movies[6].name)
        gone(movies[3].name)
    }

    @Test fun moreOpensChannelWhichPagesToTheEnd() {
        val first = page(Query("电影"))
        val next = page(Query("电影"), 2)
        start()
        shows("热播剧集")
        scroller().performScrollToNode(hasText("查看更多电影 ›"))
        rule.onNodeWithText("查看更多电影 ›").performClick()
        shows("类型")
        shows(first[0].name)
        // Scrolling to item first.size pushes past page 1, which should load page 2 and then the
        // 没有更多了 end marker.
        scroller().performScrollToIndex(first.size)
        scrollTo(next[0].name)
        scrollTo("没有更多了")
    }

    @Test fun filterReloadsGridAndFailureShowsError() {
        val all = page(Query("动漫"))
        val kids = page(Query("动漫", nianling = "幼儿"))
        start()
        shows("动漫")
        rule.onAllNodesWithText("动漫").onFirst().performClick()
        shows(all[0].name)
        rule.onNodeWithText("幼儿").performClick()
        gone((all - kids.toSet())[0].name)
        kids.forEach { shows(it.name) }
        // With /nope appended, every request misses the server's routes, so the reload started by
        // the next chip click must show the 404 error.
        Api.base = Api.base + "/nope"
        rule.onNodeWithText("少儿").performClick()
        shows("服务器错误 404")
    }

    @Test fun failingFeedLoadShowsError() {
        Api.base = Api.base + "/nope"
        start()
        shows("服务器错误 404")
    }

    @Test fun pickWrapsRoundTheSection() {
        val s = Section("s", "", page(Query("电影")).take(5))
        val seed = mutableStateOf(mapOf("s" to 1))
        // Both expectations fit a window that starts at seed × count mod size. 1 × 3 = 3 gives 3,
        // 4, then wraps to 0; 1 × 5 mod 5 = 0 gives all five in order.
        assertEquals(s.videos.slice(listOf(3, 4, 0)), homeFeedPick(seed, s, 3))
        assertEquals(s.videos, homeFeedPick(seed, s, 5))
    }

    @Test fun staleGenerationAnswerIsDropped() {
        val q = mutableStateOf(Query("电影"))
        val gen = mutableIntStateOf(0); val page = mutableIntStateOf(0)
        val videos = mutableStateOf(emptyList<Video>()); val ended = mutableStateOf(false)
        val error = mutableStateOf<String?>(null); val loading = mutableStateOf(false)
        // The 电影 load's answer arrives after the query has changed and gen has moved on, so it
        // must be discarded. runBlocking waits for both loads before the asserts.
        runBlocking {
            reloadChannel(gen, videos, page, ended, error, loading, this, q)
            q.value = Query("综艺")
            reloadChannel(gen, videos, page, ended, error, loading, this, q)
        }
        assertEquals(page(Query("综艺")), videos.value)
        assertEquals(false, loading.value)
    }
}
