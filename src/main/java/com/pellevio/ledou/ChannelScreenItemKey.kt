/*
 * Lazy grids reject duplicate keys, so key must differ per video.
 */
package com.pellevio.ledou

// 按下标取视频，再交给 key 函数
class ChannelScreenItemKey(
    private val key: (Video) -> Any,
    private val items: List<Video>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
