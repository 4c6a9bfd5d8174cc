/*
 * Renders the watch history as lazy list rows, one per entry of store.history, for use as a
 * LazyListScope builder. Each row shows the cover, the title, the last episode and a progress bar.
 * Tapping the row passes the entry to onVideo, and the delete button removes it from the store.
 * The list is read once per call, so the count, the key and content-type lookups and each row all
 * index the same snapshot.
 */
package com.pellevio.ledou

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

internal class HistoryScreenListContent(
    private val store: Store,
    private val onVideo: (Video) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        val history = store.history
        // Lazy list keys must be unique, so rows are keyed by video id (Store keeps one entry per
        // video); two entries with the same video name would make a name key throw.
        val keySelector: (HistoryItem) -> Any = HistoryIdSelector
        // The content-type selector is paired with the same snapshot, in the same way as the key
        // selector.
        val contentTypeSelector: (HistoryItem) -> Any? = HistoryNoContentType
        scope.items(
            count = history.size,
            key = HistoryItemKey(keySelector, history),
            contentType = HistoryItemContentType(contentTypeSelector, history),
        ) { index ->
            val item = history[index]
            // clickable comes before padding, so the 12dp padding is part of the tappable area.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = HistoryPlayAction(onVideo, item))
                    .padding(12.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Clipping comes before the background so that the rounded corners apply to both
                // the grey placeholder and the image. The grey shows until the cropped cover fills
                // the fixed 76x108 box.
                Box(
                    Modifier
                        .size(76.dp, 108.dp)
                        .clip(RoundedCornerShape(6.dp))
                        .background(Color(0x1F888888)),
                ) {
                    AsyncImage(
                        model = Api.cover(item.video.cover),
                        contentDescription = item.video.name,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                }
                // weight(1f) gives the text column whatever width is left after the fixed cover
                // and the delete button, so the one-line texts are cut off rather than pushing the
                // button out.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(5.dp),
                ) {
                    Text(
                        item.video.name,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                    )
                    // An entry with an empty episode name shows a dash instead of the "看到" prefix.
                    Text(
                        if (item.epName.isEmpty()) "—" else "看到 ${item.epName}",
                        color = Color.Gray,
                        fontSize = 13.sp,
                        maxLines = 1,
                    )
                    LinearProgressIndicator(
                        progress = HistoryProgress(item),
                        modifier = Modifier.fillMaxWidth(),
                        color = red,
                    )
                }
                // The button handles its own taps, so deleting does not also fire the row's play
                // action.
                IconButton(
                    onClick = HistoryRemoveAction(store, item),
                    content = { Icon(Icons.Filled.Delete, contentDescription = null) },
                )
            }
            // The divider is emitted inside the same lazy item, after the row. Its 12dp start
            // inset lines it up with the row padding.
            HorizontalDivider(modifier = Modifier.padding(start = 12.dp))
        }
    }
}
