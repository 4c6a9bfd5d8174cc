// Stand-in for the video server that can't be had: serves exactly the routes Api and Fallback
// request (see Api.kt), every answer computed from videos.json next to this file.
package com.pellevio.ledou.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.util.concurrent.Executors

object VideoServer {
    private const val PAGE = 12
    private var base = ""
    private val data = JSONObject(VideoServer::class.java.getResource("videos.json")!!.readText())
    private val videos = objs(data.getJSONArray("videos"))
    private val sorts = mapOf<String, Comparator<JSONObject>>(
        "最热" to compareByDescending { it.getInt("hot") },
        "最新" to compareByDescending<JSONObject> { it.getInt("year") }.thenByDescending { it.getInt("videoId") },
        "评分" to compareByDescending { it.getDouble("score") })
    private val ranks = mapOf("热播榜" to "最热", "好评榜" to "评分", "新片榜" to "最新")

    /** Starts the server once (on loopback; port 0 = any free port) and returns its base address. */
    @Synchronized fun start(port: Int = 0): String {
        if (base.isNotEmpty()) return base
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        s.executor = Executors.newCachedThreadPool { r -> Thread(r).apply { isDaemon = true } }
        s.createContext("/") { ex -> try { answer(ex) } finally { ex.close() } }
        s.start()
        base = "http://localhost:${s.address.port}"
        return base
    }

    private fun objs(a: JSONArray?) = List(a?.length() ?: 0) { a!!.getJSONObject(it) }
    private fun ok(d: Any) = JSONObject().put("code", 0).put("data", if (d is List<*>) JSONArray(d) else d)
    private fun fail(code: Int, msg: String) = JSONObject().put("code", code).put("msg", msg)
    private fun out(v: JSONObject) = JSONObject(v.toString()).put("fengmiantu", "media/${v["videoId"]}/cover.jpg")
        .put("xiaohengtu", "media/${v["videoId"]}/wide.jpg")
    private fun page(l: List<JSONObject>, p: Int) = l.drop(maxOf(p - 1, 0) * PAGE).take(PAGE).map(::out)

    /** Episodes out so far: "更新至N集/期" gives N, otherwise total. */
    private fun count(v: JSONObject) = v.getString("newchapter").let {
        if (it.startsWith("更新至")) it.filter(Char::isDigit).toInt() else v.getInt("total") }

    /** Videos of [channel] ("全部" = all) matching every (field, value) filter, in [sort] order. */
    private fun pick(channel: String, sort: String, vararg f: Pair<String, String>) = videos.filter { v ->
        (listOf("typeName" to channel) + f).all { (k, want) -> want == "全部" || want.isEmpty() || v.optString(k) == want }
    }.sortedWith(sorts[sort] ?: sorts.getValue("最热"))

    private fun filters(ch: String): JSONObject {
        val vs = videos.filter { it.getString("typeName") == ch }
        fun opts(k: String, desc: Boolean = false) = vs.map { it.optString(k) }.filter { it.isNotEmpty() }.distinct()
            .let { if (desc) it.sortedDescending() else it }.let { if (it.isEmpty()) it else listOf("全部") + it }
        return JSONObject().put("name", ch).put("sort", JSONArray(sorts.keys))
            .put("children", JSONArray(opts("class").map { JSONObject().put("name", it) }))
            .put("region", JSONArray(opts("region"))).put("year", JSONArray(opts("year", true)))
            .put("nianling", JSONArray(opts("nianling"))).put("xilie", JSONArray(opts("xilie")))
    }

    private fun detail(v: JSONObject): JSONObject {
        val start = v.optString("start")  // a show dated by weekly issues from this day
        val eps = (1..count(v)).map { ji ->
            JSONObject().put("ji", ji).put("note", if (start.isEmpty()) "" else "第${ji}期").put("name", when {
                v["typeName"] == "电影" -> "正片"
                start.isNotEmpty() -> LocalDate.parse(start).plusWeeks(ji - 1L).toString()
                else -> "$ji" })
        }
        val xl = v.optString("xilie")
        val seasons = videos.filter { xl.isNotEmpty() && it.optString("xilie") == xl }.sortedBy { it.getInt("year") }
            .map { JSONObject().put("videoId", it["videoId"]).put("name", it["videoName"]).put("desc", it["newchapter"]) }
        return out(v).put("episodes", JSONArray(eps)).put("seasons", JSONArray(seasons)).put("dated", start.isNotEmpty())
    }

    private fun route(path: List<String>, q: Map<String, String>): Any? {
        fun p(k: String) = q[k] ?: ""
        fun n(k: String) = p(k).toIntOrNull() ?: 0
        val v = videos.firstOrNull { it.getInt("videoId") == n(if (path[0] == "danmaku") "sid" else "id") }
        return when (path[0]) {
            "home" -> ok(objs(data.getJSONArray("home")).map { s ->
                JSONObject().put("title", s["title"]).put("layout", s.optString("layout"))
                    .put("list", JSONArray(pick(s.optString("channel"), s.getString("sort")).take(s.getInt("n")).map(::out))) })
            "filters" -> ok(videos.map { it.getString("typeName") }.distinct().map(::filters))
            "channel" -> ok(page(pick(p("channel"), p("sort"), "class" to p("type"), "region" to p("region"),
                "year" to p("year"), "nianling" to p("nianling"), "xilie" to p("xilie")), n("page")))
            "rank" -> ranks[p("name")]?.let { ok(pick(p("type"), it).take(20).map(::out)) } ?: fail(404, "没有这个榜单")
            "search" -> ok(page(videos.filter { it.getString("videoName").contains(p("wd"), true) }, n("page")))
            "detail" -> if (v == null) fail(404, "视频不存在") else ok(detail(v))
            "play" -> when {
                v == null || n("ji") !in 1..count(v) -> fail(404, "没有这一集")
                v.optBoolean("wall") -> fail(429, "请求太频繁，请稍后再试")
                else -> ok(JSONObject().put("url", "$base/media/${v["videoId"]}/${n("ji")}.mp4"))
            }
            "danmaku" -> if (v == null) fail(404, "视频不存在") else ok(List(v.optJSONArray("dm")?.length() ?: 0) {
                v.getJSONArray("dm").getJSONArray(it) }.filter { (it.getDouble(0) / 300).toInt() == n("seg") }
                .map { JSONObject().put("t", it[0]).put("text", it[1]).put("color", it[2]) })
            "lines" -> videos.firstOrNull { it["videoName"] == p("name") }.let { b ->
                ok(if (b == null || n("ep") !in 1..count(b)) emptyList<String>()
                   else (1..b.optInt("backup")).map { "$base/backup/media/${b["videoId"]}/${n("ep")}.$it.mp4" }) }
            "media" -> "ledou".toByteArray()  // a few bytes, not a playable file
            else -> null
        }
    }

    private fun answer(ex: HttpExchange) {
        val q = (ex.requestURI.rawQuery ?: "").split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val path = ex.requestURI.path.split('/').filter { it.isNotEmpty() }.let { if (it.firstOrNull() == "backup") it.drop(1) else it }
        val (code, body) = try {
            route(path.ifEmpty { listOf("") }, q).let { if (it == null) 404 to fail(404, "no route") else 200 to it }
        } catch (e: Exception) { 500 to fail(500, e.toString()) }
        val bytes = if (body is ByteArray) body else body.toString().toByteArray()
        ex.responseHeaders.add("Content-Type", if (body is ByteArray) "video/mp4" else "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }
}

/** Runs the stand-in server alone: port from the first argument, default 8765. */
fun main(args: Array<String>) = println("VideoServer at " + VideoServer.start(args.firstOrNull()?.toInt() ?: 8765))
