/*
 * Videos with equal contentType values let lazy grid cells reuse each other's compositions.
 */
package com.pellevio.ledou

/**
 * 按下标取视频，再交给 contentType 函数。
 */
class ChannelScreenItemContentType(
    private val contentType: (Video) -> Any?,
    private val items: List<Video>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
