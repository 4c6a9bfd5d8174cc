package com.pellevio.ledou

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/**
 * Same full-row span as ChannelScreenHeaderSpan, kept as its own object.
 */
object ChannelScreenFooterSpan : (LazyGridItemSpanScope) -> GridItemSpan {
    // 占满整行 (GridItemSpan(maxLineSpan))
    override fun invoke(scope: LazyGridItemSpanScope): GridItemSpan = GridItemSpan(scope.maxLineSpan)
}
