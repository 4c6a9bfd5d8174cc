/*
 * Turns a per-video span function into the by-index span lambda that a lazy grid calls.
 */
package com.pellevio.ledou

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class FavoritesItemSpan(
    private val span: LazyGridItemSpanScope.(Video) -> GridItemSpan,
    private val items: List<Video>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * Runs span as an extension on the grid's scope, so it can read line-span limits.
     */
    override fun invoke(scope: LazyGridItemSpanScope, i: Int): GridItemSpan =
        scope.span(items[i])
}
