package com.pellevio.ledou

import android.content.Intent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performImeAction
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.pellevio.ledou.stub.VideoServer
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Starts MainActivity pointed (by its api_base setting) at the in-process stand-in server. */
fun appRule() = AndroidComposeTestRule(
    ActivityScenarioRule<MainActivity>(Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        .putExtra("api_base", VideoServer.start()))) { r -> var a: MainActivity? = null; r.scenario.onActivity { a = it }; a!! }

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val rule = appRule()

    private fun waitText(t: String) = rule.waitUntil(10_000) { rule.onAllNodes(hasText(t, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    @Test fun startTabsDetailBackAndSearch() {
        val home = kotlinx.coroutines.runBlocking { Api.home() }
        val first = home.first { it.layout != "轮播图" }
        waitText(first.title)
        rule.onNodeWithText("排行").performClick()
        waitText(Api.rankNames[1])
        rule.onNodeWithText("我的").performClick()
        rule.onNodeWithText("首页").performClick()
        waitText(first.title)
        val v = first.videos.first()
        rule.onAllNodes(hasText(v.name)).onFirst().performClick()
        waitText("选集")
        rule.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitText(first.title)
        rule.onNodeWithContentDescription("搜索").performClick()
        // TODO search flow once SearchScreen exists
    }
}
