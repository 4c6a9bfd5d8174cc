/*
 * Checks Store persistence and the JSON parsing of Video and FilterChannel. Most tests write
 * through one Store and read back through a new Store(ctx) over the same shared preferences, so
 * what they check is what was saved.
 */
package com.pellevio.ledou

import androidx.test.core.app.ApplicationProvider
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoreTest {
    private val ctx = ApplicationProvider.getApplicationContext<android.content.Context>()
    private fun v(id: Int) = Video(id, "v$id", "剧集", "", "", "", "", "", "", "", "", 0, "")

    @Test fun favouriteToggle() {
        val s = Store(ctx); var changes = 0; s.onChange = { changes++ }
        s.toggleFav(v(1)); s.toggleFav(v(2))
        // Newest favorite first: adding 1 then 2 reads back as 2, 1.
        assertEquals(listOf(2, 1), Store(ctx).favorites.map { it.id })
        s.toggleFav(v(1))
        // Each toggle, adding or removing, fires onChange once: three toggles, three calls.
        assertFalse(s.isFav(1)); assertTrue(s.isFav(2)); assertEquals(3, changes)
    }

    @Test fun historyRules() {
        val s = Store(ctx)
        s.record(v(1), 0, "第1集", 1000, 600_000)
        s.record(v(2), 3, "第4集", 595_000, 600_000)   // within 8 s of the end
        s.record(v(1), 2, "第3集", 7000, 0)             // unknown duration keeps pos
        val h = Store(ctx).history
        // Recording video 1 again moves it to the front and replaces its episode and position,
        // keeping one entry per video.
        assertEquals(listOf(1, 2), h.map { it.video.id })
        assertEquals(2, h[0].epIndex); assertEquals(7000L, h[0].position)
        // 595 000 of 600 000 ms is within 8 s of the end, so the position was saved as 0 while the
        // episode name was kept.
        assertEquals(0L, h[1].position); assertEquals("第4集", h[1].epName)
        s.removeHistory(1)
        assertNull(Store(ctx).lastWatched(1)); assertEquals(3, s.lastWatched(2)?.epIndex)
    }

    @Test fun searches() {
        val s = Store(ctx)
        (1..25).forEach { s.addSearch("q$it") }
        s.addSearch("q10")
        val r = Store(ctx).searches
        // 26 adds keep only 20. Re-adding q10 moves it to the front without a duplicate, followed
        // by q25 and q24.
        assertEquals(20, r.size); assertEquals(listOf("q10", "q25", "q24"), r.take(3)); assertEquals(1, r.count { it == "q10" })
        s.clearSearch()
        assertTrue(Store(ctx).searches.isEmpty())
    }

    @Test fun malformedListReadsEmpty() {
        // A favorite with no id and non-JSON history, written straight into the ledou preferences,
        // must read back as empty lists.
        ctx.getSharedPreferences("ledou", 0).edit().putString("fav", "[{\"name\":\"no id\"}]").putString("hist", "not json").apply()
        val s = Store(ctx)
        assertTrue(s.favorites.isEmpty()); assertTrue(s.history.isEmpty())
    }

    @Test fun videoParsing() {
        val d = JSONObject("""{"videoId":7,"videoName":"甲","typeName":"剧集","yanyuan":"张三","shortBlurb":"简介",
            "xiaohengtu":"w.jpg","dahengtu":"d.jpg","score":null,"total":30,"newchapter":"更新至12集"}""")
        val x = Video.from(d)!!
        assertEquals("张三", x.actor); assertEquals("简介", x.blurb); assertEquals("w.jpg", x.wide)
        // A null score gives empty text and 0.0; 更新至12集 gives 12 episodes.
        assertEquals("", x.score); assertEquals(0.0, x.scoreValue, 0.0); assertEquals(12, x.episodeCount)
        assertEquals(x, Video.fromStored(x.toJson()))
        assertNull(Video.from(JSONObject("""{"videoId":0}""")))
        // Count rules: a 电影 is 1, 全24集 gives 24, an empty status falls back to total 30, and a
        // status with no number gives 0.
        assertEquals(1, x.copy(type = "电影").episodeCount)
        assertEquals(24, x.copy(status = "全24集").episodeCount)
        assertEquals(30, x.copy(status = "").episodeCount)
        assertEquals(0, x.copy(status = "更新中").episodeCount)
    }

    @Test fun filterChannelParsing() {
        val f = FilterChannel.from(JSONObject("""{"name":"电影","children":[{"name":"动作"},{"name":"喜剧"}],"region":["大陆"]}"""))
        // With no sort key the three defaults apply. children become types, and a missing year
        // gives an empty list.
        assertEquals(listOf("最热", "最新", "评分"), f.sorts)
        assertEquals(listOf("动作", "喜剧"), f.types); assertEquals(listOf("大陆"), f.regions); assertTrue(f.years.isEmpty())
        assertEquals(listOf("评分"), FilterChannel.from(JSONObject("""{"name":"x","sort":["评分"]}""")).sorts)
    }
}
