/*
 * Runs MainActivity end to end. appRule launches it with an api_base extra holding the VideoServer
 * address, and builds a compose rule on Dispatchers.Main that fetches the live activity from the
 * scenario. The test walks the tabs, opens a poster into the detail screen, goes back through the
 * activity's back dispatcher and runs a search. Each step waits up to 10 s for its text.
 */
package com.pellevio.ledou

import android.content.Intent
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasSetTextAction
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.pellevio.ledou.stub.VideoServer
import kotlinx.coroutines.Dispatchers
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Effects run on the main thread as in the app. Starts MainActivity pointed (by its api_base setting) at the in-process stand-in server. */
@OptIn(ExperimentalTestApi::class)
fun appRule() = AndroidComposeTestRule(
    ActivityScenarioRule<MainActivity>(Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        .putExtra("api_base", VideoServer.start())), Dispatchers.Main) { r -> var a: MainActivity? = null; r.scenario.onActivity { a = it }; a!! }

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val rule = appRule()

    /**
     * Matching the Tab role as well as the label keeps the click off other nodes with the same
     * text.
     */
    private fun tab(t: String) = rule.onNode(hasText(t) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)).performClick()
    private fun waitText(t: String) = rule.waitUntil(10_000) { rule.onAllNodes(hasText(t, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    @Test fun startTabsDetailBackAndSearch() {
        val home = kotlinx.coroutines.runBlocking { Api.home() }
        // Carousel sections are skipped; the title of the first other section marks that the home
        // tab is showing.
        val first = home.first { it.layout != "轮播图" }
        waitText(first.title)
        tab("排行")
        waitText(Api.rankNames[1])
        tab("我的")
        waitText("观看历史")
        tab("首页")
        waitText(first.title)
        val v = first.videos.first()
        rule.onAllNodes(hasText(v.name)).onFirst().performClick()
        // 选集 is waited for as the sign that the detail screen opened.
        waitText("选集")
        rule.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitText(first.title)
        rule.onNodeWithContentDescription("搜索").performClick()
        // The first character of the opened video's name matches at least that video, so the
        // search has hits. Waiting for the last hit checks that the whole first page rendered.
        val q = v.name.take(1)
        val hits = kotlinx.coroutines.runBlocking { Api.search(q, 1) }
        rule.onNode(hasSetTextAction()).performTextInput(q)
        rule.onNodeWithText("搜索").performClick()
        waitText(hits.last().name)
    }
}
