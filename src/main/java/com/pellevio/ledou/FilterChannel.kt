/*
 * Parses a channel JSON object into a FilterChannel through the companion's from, which reads each
 * option array with l, so missing arrays become empty lists.
 */
package com.pellevio.ledou

import org.json.JSONArray
import org.json.JSONObject

data class FilterChannel(
    val name: String,
    val sorts: List<String>,
    val types: List<String>,
    val regions: List<String>,
    val years: List<String>,
    val nianling: List<String>,
    val xilie: List<String>,
) {
    companion object {
        /**
         * Returns an empty list for a missing array instead of throwing.
         */
        private fun l(a: JSONArray?) =
            if (a != null) (0 until a.length()).map { a.getString(it) } else emptyList()
        fun from(d: JSONObject): FilterChannel {
            val name = d.getString("name")
            // An absent or empty sort array falls back to 最热, 最新 and 评分.
            val sorts = l(d.optJSONArray("sort")).ifEmpty { listOf("最热", "最新", "评分") }
            val ch = d.optJSONArray("children")
            // Each child must be an object with a name, otherwise JSONException is thrown.
            val types = if (ch != null) (0 until ch.length()).map { ch.getJSONObject(it).getString("name") } else emptyList()
            return FilterChannel(name, sorts, types,
                l(d.optJSONArray("region")), l(d.optJSONArray("year")),
                l(d.optJSONArray("nianling")), l(d.optJSONArray("xilie")))
        }
    }
}
