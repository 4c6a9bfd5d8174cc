package com.pellevio.ledou

/** 观看历史一条记录。 */
data class HistoryItem(
    val video: Video,
    val epIndex: Int,
    val epName: String,
    val position: Long,   // 观看位置
    val duration: Long,   // 总时长
    val time: Long,       // 记录时间
)
