/*
 * Gives the header a span of maxLineSpan, so it fills the whole row whatever the column count.
 */
package com.pellevio.ledou

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

object ChannelScreenHeaderSpan : (LazyGridItemSpanScope) -> GridItemSpan {
    // 占满整行 (GridItemSpan(maxLineSpan))
    override fun invoke(scope: LazyGridItemSpanScope): GridItemSpan = GridItemSpan(scope.maxLineSpan)
}
