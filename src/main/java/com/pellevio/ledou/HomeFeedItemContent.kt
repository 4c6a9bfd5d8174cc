/*
 * Renders one home feed row for a lazy list. The item at the index must be a Section, and its
 * layout picks one of three forms: a banner, a two-column poster grid, or a three-column grid with
 * a refresh button and an optional more link. The seed state map is keyed by section title, and
 * both refresh paths add one to it, so a click changes what homeFeedPick receives for that
 * section. An ad slot is drawn above the row at index 1.
 */
package com.pellevio.ledou

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.pellevio.ledou.ads.AdFeedSlot

internal class HomeFeedItemContent(
    private val items: List<Any?>,
    private val onVideo: (Video) -> Unit,
    private val onMore: (String) -> Unit,
    private val seed: MutableState<Map<String, Int>>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, i: Int) {
        // Any item that is not a Section makes this cast throw.
        val sec = items[i] as Section
        // 第二个区块之前插入一条信息流广告
        if (i == 1) {
            AdFeedSlot(Modifier.padding(bottom = 14.dp))
        }

        if (sec.layout == "轮播图") {
            Banner(sec.videos, onVideo)
        } else if (sec.layout == "一行两个" || sec.layout == "一行两个大") {
            // The refresh label is passed only for 一行两个; the large two-column layout passes null
            // instead.
            SectionTitle(sec.title, if (sec.layout == "一行两个") "换一批" else null) {
                // Assigns a new map with this title's count plus one, matching
                // HomeFeedShuffleAction: {A=2} becomes {A=3}, and a title not yet in the map
                // becomes 1.
                seed.value = seed.value + mapOf(sec.title to (seed.value[sec.title] ?: 0) + 1)
            }
            // 一行两个取 6 个,一行两个大显示全部
            val k = if (sec.layout == "一行两个") 6 else sec.videos.size
            PosterRows(homeFeedPick(seed, sec, k), 2, true, onVideo)
        } else {
            SectionTitle(sec.title, "换一批", HomeFeedShuffleAction(sec, seed))
            PosterRows(homeFeedPick(seed, sec, 6), 3, false, onVideo)
            // Only these four titles get a more link; 电视剧 maps to the key 剧集, and the other three
            // reuse their own title.
            val moreKey = when (sec.title) { "电影" -> "电影"; "电视剧" -> "剧集"; "综艺" -> "综艺"; "动漫" -> "动漫"; else -> null }
            if (moreKey != null) {
                // Keyed on onMore and moreKey, so the same action instance is kept across
                // recompositions until either one changes.
                val more = remember(onMore, moreKey) { HomeFeedMoreAction(onMore, moreKey) }
                Text(
                    "查看更多${moreKey} ›", fontSize = 13.sp, color = Color.Gray, modifier = Modifier.fillMaxWidth().clickable(onClick = more).padding(top=6.dp), textAlign = TextAlign.Center
                )
            }
        }
    }
}
