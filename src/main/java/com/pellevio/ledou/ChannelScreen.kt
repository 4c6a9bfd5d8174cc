package com.pellevio.ledou

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Starts the list again from page 1 for the current query; a new generation drops answers for older queries. */
internal fun reloadChannel(
    gen: MutableIntState, videos: MutableState<List<Video>>, page: MutableIntState, ended: MutableState<Boolean>,
    error: MutableState<String?>, loading: MutableState<Boolean>, scope: CoroutineScope, query: MutableState<Query>,
) {
    gen.intValue++
    videos.value = emptyList(); page.intValue = 0; ended.value = false; error.value = null; loading.value = false
    loadChannelPage(gen, videos, page, ended, error, loading, scope, query)
}

/** Appends the next page; a page shorter than [Api.PAGE] ends the list. */
internal fun loadChannelPage(
    gen: MutableIntState, videos: MutableState<List<Video>>, page: MutableIntState, ended: MutableState<Boolean>,
    error: MutableState<String?>, loading: MutableState<Boolean>, scope: CoroutineScope, query: MutableState<Query>,
) {
    if (loading.value || ended.value) return
    val g = gen.intValue; val q = query.value; val p = page.intValue + 1
    loading.value = true
    scope.launch {
        try {
            val list = Api.channel(q, p)
            if (g != gen.intValue) return@launch
            videos.value += list; page.intValue = p; ended.value = list.size < Api.PAGE
        } catch (e: Exception) {
            if (g == gen.intValue) error.value = e.message ?: "加载失败"
        } finally {
            if (g == gen.intValue) loading.value = false
        }
    }
}

/** One channel: its filter rows, then its videos three a row, paged as the grid reaches the end. */
@Composable
internal fun ChannelScreen(opts: FilterChannel, open: (Video) -> Unit) {
    val optsState = remember { mutableStateOf(opts) }
    val query = remember { mutableStateOf(Query(channel = opts.name)) }
    val gen = remember { mutableIntStateOf(0) }
    val videos = remember { mutableStateOf(emptyList<Video>()) }
    val page = remember { mutableIntStateOf(0) }
    val ended = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val loading = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    LaunchedEffect(Unit) { reloadChannel(gen, videos, page, ended, error, loading, scope, query) }
    val grid = rememberLazyGridState()
    val atEnd = remember { derivedStateOf { grid.layoutInfo.visibleItemsInfo.lastOrNull()?.index == grid.layoutInfo.totalItemsCount - 1 } }
    LaunchedEffect(atEnd.value) { if (atEnd.value) loadChannelPage(gen, videos, page, ended, error, loading, scope, query) }
    val header = ChannelScreenHeader(optsState, query, gen, videos, page, ended, error, loading, scope)
    LazyVerticalGrid(GridCells.Fixed(3), Modifier.fillMaxSize(), grid) {
        item(span = ChannelScreenHeaderSpan) { with(header) { invoke() } }
        val list = videos.value
        val content = ChannelScreenItemContent(list, open)
        items(list.size, ChannelScreenItemKey(ChannelScreenVideoKey, list),
            ChannelScreenItemSpan({ _, _ -> GridItemSpan(1) }, list), ChannelScreenItemContentType(ChannelScreenNullKey, list)) {
            with(content) { invoke(it) }
        }
        if (loading.value || ended.value && list.isNotEmpty()) item(span = ChannelScreenFooterSpan) {
            Text(if (loading.value) "加载中…" else "没有更多了", color = Color.Gray, fontSize = 13.sp, textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth().padding(12.dp))
        }
    }
}
