/*
 * Checks RankScreen against the local VideoServer, with Api.base at its root and Fallback.base at
 * its /backup path. setUp composes the screen once per test. Rows are compared with Api.rank
 * answers fetched directly, and ranked waits up to 5 s for a clickable node showing both the rank
 * number and the name.
 */
package com.pellevio.ledou

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.pellevio.ledou.stub.VideoServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RankScreenTest {
    @get:Rule val rule = createComposeRule()
    private var opened: Video? = null
    /**
     * Lazy, so the request runs only after setUp has set Api.base.
     */
    private val hot by lazy { runBlocking { Api.rank(Api.rankNames[0], "全部") } }

    @Before fun setUp() {
        VideoServer.start().let { Api.base = it; Fallback.base = "$it/backup" }
        rule.setContent { RankScreen { opened = it } }
    }

    /** Waits for the row ranked [rank] to show [name]. */
    private fun ranked(rank: Int, name: String) = rule.waitUntil(5000) {
        rule.onAllNodes(hasText("$rank") and hasText(name) and hasClickAction()).fetchSemanticsNodes().isNotEmpty()
    }

    @Test fun eachNameShowsItsRanksAndRowsOpen() {
        val good = runBlocking { Api.rank(Api.rankNames[1], "全部") }
        // The two lists must differ at the top, or switching lists would prove nothing.
        assertNotEquals(hot[0], good[0])
        ranked(1, hot[0].name); ranked(2, hot[1].name)
        rule.onNodeWithText(hot[1].name).performClick()
        assertEquals(hot[1], opened)

        rule.onNodeWithText(Api.rankNames[1]).performClick()
        ranked(1, good[0].name); ranked(2, good[1].name)
    }

    @Test fun typeFilterNarrowsTheList() {
        ranked(1, hot[0].name)
        // Picks a type that the top video does not have, so that video must vanish once the filter
        // applies.
        val type = if (hot[0].type == "动漫") "综艺" else "动漫"
        val narrowed = runBlocking { Api.rank(Api.rankNames[0], type) }
        rule.onNodeWithText(type).performClick()
        ranked(1, narrowed[0].name)
        rule.onNodeWithText(hot[0].name).assertDoesNotExist()
    }
}
