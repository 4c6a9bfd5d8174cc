/*
 * Draws one search result row by index: it looks up the video in items, renders it with RankRow
 * wired to onVideo, then adds an indented divider.
 */
package com.pellevio.ledou

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// LazyListScope.items(items, key, contentType, itemContent) 的 itemContent lambda：每行画一个 RankRow，再加一条左侧缩进 12dp 的分割线。
class SearchItemContent(private val items: List<Video>, private val onVideo: (Video) -> Unit) {
    @Composable fun LazyItemScope.Content(index: Int) {
        // index must be within items' bounds, or this throws.
        val v = items[index]
        RankRow(v, onVideo)
        HorizontalDivider(modifier = Modifier.padding(start = 12.dp))
    }
}
