/*
 * Forwards the grid's span scope unchanged, so span can size a video from maxLineSpan; an index
 * outside items throws.
 */
package com.pellevio.ledou

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

// 按下标取视频，再交给 span 函数
class ChannelScreenItemSpan(
    private val span: (LazyGridItemSpanScope, Video) -> GridItemSpan,
    private val items: List<Video>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, items[index])
}
