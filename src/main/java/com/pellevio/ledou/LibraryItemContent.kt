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

/**
 * Draws the history entry at index; an index outside items throws.
 */
@Composable
fun LibraryItemContent(items: List<HistoryItem>, onVideo: (Video) -> Unit, scope: LazyItemScope, index: Int) {
    val h = items[index]
    Column(
        Modifier
            .width(104.dp)
            .clickable { onVideo(h.video) },
    ) {
        // Fixed 104x150 cover; the translucent grey background is what shows wherever the image
        // draws nothing.
        Box(
            Modifier
                .size(104.dp, 150.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(Color(0x1F888888))
        ) {
            AsyncImage(
                model = Api.cover(h.video.cover),
                contentDescription = h.video.name,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize(),
            )
            // Progress is pos/dur clamped to 0..1, e.g. pos 30 and dur 120 give 0.25. With no
            // positive duration, an ended entry shows full and any other shows empty.
            LinearProgressIndicator(
                progress = {
                    if (h.dur > 0) (h.pos / h.dur.toFloat()).coerceIn(0f, 1f)
                    else if (h.ended) 1f else 0f
                },
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .padding(6.dp),
                color = red,
            )
        }
        // Long titles stay on one line and end with an ellipsis.
        Text(h.video.name, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 4.dp))
        // The episode name is also held to one line but gets no ellipsis.
        Text(h.epName, fontSize = 11.sp, color = Color.Gray, maxLines = 1)
    }
}
