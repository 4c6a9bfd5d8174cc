/*
 * Draws one grid cell as a Poster for the video at the given index.
 */
package com.pellevio.ledou

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

class ChannelScreenItemContent(
    private val items: List<Video>,
    private val onVideo: (Video) -> Unit
) {
    @Composable
    operator fun LazyGridItemScope.invoke(index: Int) {
        // An index outside items throws IndexOutOfBoundsException.
        Poster(items[index], onClick = onVideo)
    }
}
