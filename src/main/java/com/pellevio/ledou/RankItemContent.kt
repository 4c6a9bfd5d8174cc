/*
 * Renders the ranking row for items[index], followed by a divider inset 12dp from the start.
 */
package com.pellevio.ledou

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun RankItemContent(items: List<Video>, onVideo: (Video) -> Unit, scope: LazyItemScope, index: Int) {
    items[index].let {
        // The rank shown is 1-based, so index 0 displays rank 1 and index 9 displays rank 10.
        RankRow(it, onVideo, index + 1)
        HorizontalDivider(modifier = Modifier.padding(start = 12.dp))
    }
}
