/*
 * Holds one video's catalogue fields and converts them to and from JSON. from() reads the remote
 * field names, toJson() writes short keys, and fromStored() reads those short keys back, so toJson
 * and fromStored must stay in step.
 */
package com.pellevio.ledou

import org.json.JSONObject

data class Video(val id: Int, val name: String, val type: String, val genre: String, val region: String, val year: String, val score: String, val actor: String, val blurb: String, val cover: String, val wide: String, val total: Int, val status: String) {
    val scoreValue: Double get() = score.toDoubleOrNull() ?: 0.0
    /**
     * Movies count as one episode. Otherwise the digits in status are used when it starts with 全
     * or 更新至, so 更新至12集 gives 12. Failing that, total is used if status lacks 更新, else 0.
     */
    val episodeCount: Int get() {
        if (type == "电影") return 1
        val digits = status.filter { it.isDigit() }
        return when {
            status.startsWith("全") && digits.isNotEmpty() -> digits.toInt()
            status.startsWith("更新至") && digits.isNotEmpty() -> digits.toInt()
            total > 0 && !status.contains("更新") -> total
            else -> 0
        }
    }
    fun toJson(): JSONObject = JSONObject().put("id", id).put("name", name).put("type", type).put("genre", genre).put("region", region).put("year", year).put("score", score).put("actor", actor).put("blurb", blurb).put("cover", cover).put("wide", wide).put("total", total).put("status", status)
    companion object {
        fun from(d: JSONObject): Video? {
            // A missing or non-positive videoId rejects the whole record.
            val id = d.optInt("videoId"); if (id <= 0) return null
            // Absent or JSON null fields become empty strings.
            fun s(k: String): String { val v = d.opt(k); return if (v == null || v == JSONObject.NULL) "" else v.toString() }
            return Video(id, s("videoName"), s("typeName"), s("class"), s("region"), s("year"), s("score"),
                s("actor").ifEmpty { s("yanyuan") }, s("blurb").ifEmpty { s("shortBlurb") }, s("fengmiantu"),
                listOf("xiaohengtuweb", "xiaohengtu", "dahengtu").map { s(it) }.firstOrNull { it.isNotEmpty() } ?: "",
                d.optInt("total"), s("newchapter").ifEmpty { s("serialDesc") })
        }
        fun fromStored(o: JSONObject) = Video(o.getInt("id"), o.optString("name"), o.optString("type"), o.optString("genre"),
            o.optString("region"), o.optString("year"), o.optString("score"), o.optString("actor"), o.optString("blurb"),
            o.optString("cover"), o.optString("wide"), o.optInt("total"), o.optString("status"))
    }
}
