/*
 * Holds favorites, watch history with resume positions, and recent searches in memory, loading
 * them once from SharedPreferences at construction. Each mutating method replaces its whole list,
 * writes it back with apply(), then calls onChange. The playback flags and speed skip the
 * in-memory copy and read or write prefs directly.
 */
package com.pellevio.ledou

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

/** 本地存储：收藏 / 历史（含续播位置）/ 搜索记录 / 偏好 */
class Store(ctx: Context) {
    private val prefs: SharedPreferences = ctx.getSharedPreferences("ledou", Context.MODE_PRIVATE)

    var favorites: List<Video> = emptyList(); private set
    var history: List<HistoryItem> = emptyList(); private set
    var searches: List<String> = emptyList(); private set

    var danmakuOn: Boolean
        get() = prefs.getBoolean("dm_on", true)
        set(v) { prefs.edit().putBoolean("dm_on", v).apply() }
    var autoNext: Boolean
        get() = prefs.getBoolean("auto_next", true)
        set(v) { prefs.edit().putBoolean("auto_next", v).apply() }
    var speed: Float
        get() = prefs.getFloat("speed", 1.0f)
        set(v) { prefs.edit().putFloat("speed", v).apply() }

    init {
        // A missing key or any JSON error gives an empty list, not a crash.
        favorites = readArr("fav") { Video.fromStored(it) }
        history = readArr("hist") {
            HistoryItem(Video.fromStored(it.getJSONObject("v")),
                it.optInt("ep"), it.optString("epName"),
                it.optLong("pos"), it.optLong("dur"), it.optLong("t"))
        }
        // Searches are kept as one newline-joined string, and blank pieces are dropped, so an
        // empty value yields an empty list.
        searches = prefs.getString("searches", "")!!.split("\n").filter { it.isNotBlank() }
    }

    private fun <T> readArr(key: String, f: (JSONObject) -> T): List<T> = try {
        val a = JSONArray(prefs.getString(key, "[]"))
        (0 until a.length()).map { f(a.getJSONObject(it)) }
    } catch (e: Exception) { emptyList() }

    private fun commit() { onChange?.invoke() }
    /**
     * Only one listener is held. It runs after the prefs write has been queued.
     */
    var onChange: (() -> Unit)? = null

    fun isFav(id: Int) = favorites.any { it.id == id }
    fun toggleFav(v: Video) {
        // A newly added favorite goes to the front of the list.
        favorites = if (isFav(v.id))
            favorites.filterNot { it.id == v.id } else listOf(v) + favorites
        prefs.edit().putString("fav", JSONArray(favorites.map { it.toJson() }).toString()).apply()
        commit()
    }

    fun lastWatched(id: Int) = history.find { it.video.id == id }
    fun record(v: Video, ep: Int, epName: String, pos: Long, dur: Long) {
        // With dur 60000 and pos 53000, pos exceeds 52000 and is reset to 0. A dur of 0 or less
        // keeps pos unchanged.
        val p = if (dur > 0 && pos > dur - 8000) 0L else pos   // 接近结尾→进度清零
        val item = HistoryItem(v, ep, epName, p, dur, System.currentTimeMillis())
        // The list is newest first with one entry per video id, capped at 200 entries.
        history = (listOf(item) + history.filter { it.video.id != v.id }).take(200)
        prefs.edit().putString("hist", JSONArray(history.map {
            JSONObject().put("v", it.video.toJson()).put("ep", it.epIndex)
                .put("epName", it.epName).put("pos", it.position)
                .put("dur", it.duration).put("t", it.time)
        }).toString()).apply()
        commit()
    }
    fun removeHistory(id: Int) {
        history = history.filter { it.video.id != id }
        // This must use the same fields and keys as record, or init's reader loses data.
        prefs.edit().putString("hist", JSONArray(history.map {
            JSONObject().put("v", it.video.toJson()).put("ep", it.epIndex)
                .put("epName", it.epName).put("pos", it.position)
                .put("dur", it.duration).put("t", it.time)
        }).toString()).apply()
        commit()
    }

    fun addSearch(s: String) {
        // A repeated query moves to the front instead of appearing twice, and only 20 are kept.
        searches = (listOf(s) + searches.filter { it != s }).take(20)
        prefs.edit().putString("searches", searches.joinToString("\n")).apply()
        commit()
    }
    fun clearSearch() { searches = emptyList(); prefs.edit().putString("searches", "").apply(); commit() }
}
