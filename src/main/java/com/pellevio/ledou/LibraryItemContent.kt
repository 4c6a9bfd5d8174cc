/*
 * Draws one history entry as a 104dp-wide clickable column: a rounded cover image with a red
 * progress bar along its bottom, then the video name and the episode name. The click listener
 * comes from LibraryHistoryOpen, built from onVideo and this entry. The bar's value comes from
 * LibraryHistoryProgress for the same entry.
 */
package com.pellevio.ledou

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

@Composable
fun LibraryItemContent(items: List<HistoryItem>, onVideo: (Video) -> Unit, scope: LazyItemScope, index: Int) {
    // Indexing throws if index is outside items, so the caller must pass a valid position in that
    // same list.
    val h = items[index]
    Column(
        Modifier
            .width(104.dp)
            .clickable(onClick = LibraryHistoryOpen(onVideo, h)),
    ) {
        // The grey, partly transparent background shows through wherever the cover image does not
        // draw.
        Box(
            Modifier
                .size(104.dp, 150.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(Color(0x1F888888))
        ) {
            // Coil loads whatever Api.cover returns for the cover field, and Crop fills the whole
            // 104x150 box, trimming any overflow.
            AsyncImage(
                model = Api.cover(h.video.cover),
                contentDescription = h.video.name,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize(),
            )
            // Progress is position/duration clamped to 0..1, e.g. 30 of 120 gives 0.25. With no
            // positive duration the bar shows empty.
            LinearProgressIndicator(
                progress = LibraryHistoryProgress(h),
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .padding(6.dp),
                color = red,
            )
        }
        // A long video name is cut to one line with an ellipsis.
        Text(h.video.name, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 4.dp))
        // The episode name also stays on one line but uses the default clip overflow, so its
        // excess is cut without an ellipsis.
        Text(h.epName, fontSize = 11.sp, color = Color.Gray, maxLines = 1)
    }
}
