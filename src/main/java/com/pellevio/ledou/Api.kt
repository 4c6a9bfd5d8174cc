package com.pellevio.ledou

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/** The video server's API. Every load answers JSON {"code": 0, "data": ...}. */
object Api {
    /** The server's address: a setting (MainActivity takes it from the `api_base` extra in debuggable builds). */
    @Volatile var base: String = System.getProperty("ledou.api") ?: "http://localhost:8765"
    const val PAGE = 12

    val http: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build()

    val rankNames = listOf("热播榜", "好评榜", "新片榜")

    /** The episode does not exist. */
    class NoMore(message: String = "没有更多剧集了") : Exception(message)
    /** The main source refuses with its rate-limit answer. */
    class AdWall(message: String) : Exception(message)

    /** Cover addresses may be relative to the server. */
    fun cover(url: String): String =
        if (url.isEmpty() || url.startsWith("http")) url else base.trimEnd('/') + "/" + url.trimStart('/')

    internal fun url(root: String, path: String, vararg q: Pair<String, Any>): HttpUrl =
        (root.trimEnd('/') + "/" + path).toHttpUrl().newBuilder().apply { q.forEach { addQueryParameter(it.first, it.second.toString()) } }.build()

    /** GETs the address and returns its whole JSON answer; throws on a transport or HTTP failure. */
    internal suspend fun get(u: HttpUrl): JSONObject = withContext(Dispatchers.IO) {
        http.newCall(Request.Builder().url(u).build()).execute().use { r ->
            val body = r.body?.string() ?: ""
            if (!r.isSuccessful) throw Exception("服务器错误 ${r.code}")
            JSONObject(body)
        }
    }

    private suspend fun data(path: String, vararg q: Pair<String, Any>): Any {
        val o = get(url(base, path, *q))
        if (o.optInt("code") != 0) throw Exception(o.optString("msg", "加载失败"))
        return o.get("data")
    }

    private fun videos(a: JSONArray) = (0 until a.length()).mapNotNull { Video.from(a.getJSONObject(it)) }
    private suspend fun list(path: String, vararg q: Pair<String, Any>) = videos(data(path, *q) as JSONArray)

    suspend fun home(): List<Section> {
        val a = data("home") as JSONArray
        return (0 until a.length()).map { a.getJSONObject(it) }
            .map { Section(it.getString("title"), it.optString("layout"), videos(it.getJSONArray("list"))) }
    }

    suspend fun filters(): List<FilterChannel> {
        val a = data("filters") as JSONArray
        return (0 until a.length()).map { FilterChannel.from(a.getJSONObject(it)) }
    }

    /** One page (from 1) of a channel for [q]; a page shorter than [PAGE] is the last. */
    suspend fun channel(q: Query, page: Int) = list("channel", "channel" to q.channel, "type" to q.type,
        "region" to q.region, "year" to q.year, "sort" to q.sort, "nianling" to q.nianling, "xilie" to q.xilie, "page" to page)

    suspend fun rank(name: String, type: String) = list("rank", "name" to name, "type" to type)

    suspend fun search(text: String, page: Int) = list("search", "wd" to text, "page" to page)

    suspend fun detail(id: Int): Detail {
        val d = data("detail", "id" to id) as JSONObject
        val eps = d.optJSONArray("episodes") ?: JSONArray()
        val ss = d.optJSONArray("seasons") ?: JSONArray()
        return Detail(Video.from(d) ?: throw Exception("视频不存在"),
            (0 until eps.length()).map { eps.getJSONObject(it) }.map { Episode(it.getInt("ji"), it.optString("name"), it.optString("note")) },
            (0 until ss.length()).map { ss.getJSONObject(it) }.map { Season(it.getInt("videoId"), it.optString("name"), it.optString("desc")) },
            d.optBoolean("dated"))
    }

    /** The play address of episode [index] (its [episode] when known). */
    suspend fun playUrl(ctx: Context, id: Int, episode: Episode?, index: Int): String {
        val o = get(url(base, "play", "id" to id, "ji" to (episode?.ji ?: (index + 1))))
        return when (o.optInt("code")) {
            0 -> o.getJSONObject("data").getString("url")
            404 -> throw NoMore()
            429 -> throw AdWall(o.optString("msg", "主源限流"))
            else -> throw Exception(o.optString("msg", "主源错误"))
        }
    }

    /** The danmaku of one 300-second segment; empty on any failure. */
    suspend fun danmaku(sid: Int, ji: Int, seg: Int): List<Dm> = try {
        val a = data("danmaku", "sid" to sid, "ji" to ji, "seg" to seg) as JSONArray
        (0 until a.length()).map { a.getJSONObject(it) }.map { Dm(it.getDouble("t"), it.getString("text"), it.optInt("color", -1)) }
    } catch (e: Exception) { emptyList() }
}

/** Backup play lines from a backup source, found by the video's name. */
object Fallback {
    /** The backup source's address: a setting like [Api.base]. */
    @Volatile var base: String = System.getProperty("ledou.fallback") ?: Api.base

    suspend fun lines(video: Video, index: Int): List<String> {
        val o = Api.get(Api.url(base, "lines", "name" to video.name, "ep" to index + 1))
        val a = o.optJSONArray("data") ?: JSONArray()
        val lines = (0 until a.length()).map { a.getString(it) }
        if (lines.isEmpty()) throw Exception("备用源没有《${video.name}》第${index + 1}集")
        return lines
    }
}
