package com.pellevio.ledou

import androidx.test.core.app.ApplicationProvider
import com.pellevio.ledou.stub.VideoServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Api and Fallback against the stand-in server (stubs/.../videos.json). */
@RunWith(RobolectricTestRunner::class)
class ApiTest {
    private val base = VideoServer.start()

    @Before fun setUp() { Api.base = base; Fallback.base = "$base/backup" }

    private fun <T> sortedDesc(l: List<T>, key: (T) -> Comparable<*>) =
        l.zipWithNext().all { (a, b) -> compareValues(key(a), key(b)) >= 0 }

    @Test fun homeAndFilters() = runBlocking {
        val home = Api.home()
        assertTrue(home.map { it.layout }.containsAll(listOf("轮播图", "一行两个", "一行两个大")))
        assertTrue(home.map { it.title }.containsAll(listOf("电影", "电视剧", "综艺", "动漫")))
        assertTrue(home.all { it.videos.size >= 2 })
        // 电视剧 is the 剧集 channel, newest first
        home.first { it.title == "电视剧" }.videos.let { v -> assertTrue(v.all { it.type == "剧集" } && sortedDesc(v) { it.year }) }

        val f = Api.filters()
        assertEquals(listOf("电影", "剧集", "综艺", "动漫"), f.map { it.name })
        val anime = f.last()
        assertEquals(listOf("最热", "最新", "评分"), anime.sorts)
        assertTrue(listOf(anime.types, anime.regions, anime.years, anime.nianling, anime.xilie).all { it.size >= 2 && it[0] == "全部" })
        assertTrue(f[0].nianling.isEmpty())
    }

    @Test fun channelFiltersSortsAndPages() = runBlocking {
        val q = Query("动漫", type = "冒险", region = "日本", sort = "评分", nianling = "青少年")
        val v = Api.channel(q, 1)
        assertTrue(v.size >= 2 && v.all { it.type == "动漫" && it.genre == "冒险" && it.region == "日本" })
        assertTrue(sortedDesc(v) { it.scoreValue })
        // each filter narrows: another age or series leaves other videos
        assertTrue(Api.channel(q.copy(nianling = "幼儿", type = "全部", region = "全部"), 1).none { it in v })
        assertEquals(2, Api.channel(Query("动漫", xilie = "小熊果果"), 1).count { it.name.startsWith("小熊果果") })
        assertTrue(Api.channel(Query("剧集", year = "2024", sort = "最热"), 1).all { it.year == "2024" })

        val p1 = Api.channel(Query("电影", sort = "最新"), 1)
        val p2 = Api.channel(Query("电影", sort = "最新"), 2)
        assertEquals(Api.PAGE, p1.size)
        assertTrue(p2.size in 1 until Api.PAGE && p2.none { it in p1 })
        assertTrue(sortedDesc(p1 + p2) { it.year })
    }

    @Test fun rankSearchAndDetail() = runBlocking {
        assertTrue(Api.rank("好评榜", "全部").let { it.size >= 2 && sortedDesc(it) { v -> v.scoreValue } })
        Api.rank("新片榜", "综艺").let { assertTrue(it.size >= 2 && it.all { v -> v.type == "综艺" } && sortedDesc(it) { v -> v.year }) }
        assertTrue(Api.rank("热播榜", "动漫").size >= 2)

        val found = Api.search("长安", 1)
        assertTrue(found.size >= 2 && found.all { "长安" in it.name })
        assertTrue(Api.search("长安", 2).isEmpty())

        val d = Api.detail(found[0].id)
        assertEquals(d.video.episodeCount, d.episodes.size)
        assertEquals(found.map { it.id }.toSet(), d.seasons.map { it.vid }.toSet())
        assertTrue(!d.dated && d.episodes.map { it.ji } == (1..d.episodes.size).toList())
        // a 综艺 is dated: its episodes are named by date
        val show = Api.detail(Api.rank("热播榜", "综艺")[0].id)
        assertTrue(show.dated && show.episodes.size == show.video.episodeCount && show.episodes[0].name.startsWith("20"))
        assertTrue(runCatching { Api.detail(9999) }.isFailure)
    }

    @Test fun playUrl() = runBlocking {
        val ctx = ApplicationProvider.getApplicationContext<android.content.Context>()
        val d = Api.detail(14)  // 长安夜行 第一季
        val url = Api.playUrl(ctx, 14, d.episodes.last(), d.episodes.size - 1)
        assertTrue(url.startsWith(base) && url.endsWith("/${d.episodes.size}.mp4"))
        assertTrue(runCatching { Api.playUrl(ctx, 14, null, d.episodes.size) }.exceptionOrNull() is Api.NoMore)
        assertTrue(runCatching { Api.playUrl(ctx, 3, null, 0) }.exceptionOrNull() is Api.AdWall)  // 雾港追凶 is rate-limited
    }

    @Test fun danmaku() = runBlocking {
        assertTrue(Api.danmaku(1, 0, 0).let { it.size >= 2 && it.all { d -> d.t < 300 } })
        assertTrue(Api.danmaku(1, 0, 1).let { it.isNotEmpty() && it.all { d -> d.t >= 300 } })
        assertTrue(Api.danmaku(9999, 0, 0).isEmpty())
        Api.base = "http://localhost:1"
        assertTrue(Api.danmaku(1, 0, 0).isEmpty())
    }

    @Test fun fallback() = runBlocking {
        val lines = Fallback.lines(Api.detail(1).video, 0)  // 星河远征 has two backup lines
        assertTrue(lines.size == 2 && lines.all { it.startsWith("$base/backup/") })
        val none = Api.detail(13).video  // 时间旅人 has none
        assertTrue(runCatching { Fallback.lines(none, 0) }.exceptionOrNull()!!.message!!.contains(none.name))
    }
}
