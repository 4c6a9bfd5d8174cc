/*
 * A span rule that makes one lazy-grid item fill its whole row.
 */
package com.pellevio.ledou

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private object FullLineSpan : (LazyGridItemSpanScope) -> GridItemSpan {
    override fun invoke(item: LazyGridItemSpanScope): GridItemSpan {
        // With a maxLineSpan of 3, the item takes all three cells.
        return GridItemSpan(item.maxLineSpan)
    }
}
