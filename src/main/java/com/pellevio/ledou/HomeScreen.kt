package com.pellevio.ledou

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The [k] videos of [section] shown for its 换一批 count: each new count gives the next k, wrapping round. */
internal fun homeFeedPick(seed: MutableState<Map<String, Int>>, section: Section, k: Int): List<Video> {
    val all = section.videos
    if (all.size <= k) return all
    val start = (seed.value[section.title] ?: 0) * k % all.size
    return List(k) { all[(start + it) % all.size] }
}

/** 首页 tab: the channel row (首页, then the server's channels) over the feed or the chosen channel's grid. */
@Composable
fun HomeScreen(open: (Video) -> Unit, onSearch: () -> Unit, onFavorites: () -> Unit) {
    val channel = remember(calculation = HomeScreenChannelState)
    val channels = remember { mutableStateOf(emptyList<FilterChannel>()) }
    val sections = remember { mutableStateOf(emptyList<Section>()) }
    val error = remember { mutableStateOf<String?>(null) }
    val seed = remember { mutableStateOf(emptyMap<String, Int>()) }
    LaunchedEffect(Unit) {
        try {
            sections.value = Api.home()
            channels.value = Api.filters()
        } catch (e: Exception) {
            error.value = e.message ?: "加载失败"
        }
    }
    Column(Modifier.fillMaxSize()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Row(Modifier.weight(1f).horizontalScroll(rememberScrollState())) {
                (listOf("首页") + channels.value.map { it.name }).forEach { c ->
                    Text(c, fontSize = 16.sp, color = if (c == channel.value) red else Color.Gray,
                        modifier = Modifier.clickable { channel.value = c }.padding(horizontal = 10.dp, vertical = 12.dp))
                }
            }
            IconButton(onClick = onSearch) { Icon(Icons.Default.Search, "搜索") }
            IconButton(onClick = onFavorites) { Icon(Icons.Default.Favorite, "收藏") }
        }
        if (channel.value == "首页") {
            val items = sections.value
            // Called directly: the compiled class lacks the generic bridge an interface call needs.
            val content = HomeFeedItemContent(items, open, { channel.value = it }, seed)
            LazyColumn(Modifier.fillMaxSize()) {
                if (error.value != null) item { HomeFeedErrorItem(error)(this) }
                items(items.size, HomeFeedItemKey({ _, s -> (s as Section).title }, items), HomeFeedItemType(items)) { content(this, it) }
            }
        } else channels.value.firstOrNull { it.name == channel.value }?.let { opts ->
            key(opts.name) { ChannelScreen(opts, open) }
        }
    }
}
