/*
 * Holds browse filter choices as strings; Query() with no arguments gives the default starting
 * filter.
 */
package com.pellevio.ledou

data class Query(
    val channel: String = "剧集",
    val type: String = "全部",
    val region: String = "全部",
    val year: String = "全部",
    val sort: String = "最热",
    val nianling: String = "全部",
    val xilie: String = "全部",
)
