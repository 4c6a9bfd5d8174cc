package com.pellevio.ledou

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier

private val rankTypes = listOf("全部", "电影", "剧集", "综艺", "动漫")

/** 排行榜：榜单名与类型两行筛选，下面是该榜的排名列表。 */
@Composable
fun RankScreen(open: (Video) -> Unit) {
    val name = rememberSaveable(init = RankNameInitial)
    val type = rememberSaveable(init = RankTypeInitial)
    val videos = remember { mutableStateOf(emptyList<Video>()) }
    val error = remember { mutableStateOf<String?>(null) }
    LaunchedEffect(name.value, type.value) {
        videos.value = emptyList(); error.value = null
        try { videos.value = Api.rank(name.value, type.value) } catch (e: Exception) { error.value = e.message ?: "加载失败" }
    }
    Column(Modifier.fillMaxSize()) {
        FilterRow("榜单", Api.rankNames, name.value) { name.value = it }
        FilterRow("类型", rankTypes, type.value) { type.value = it }
        val list = videos.value
        LazyColumn(Modifier.fillMaxSize()) {
            error.value?.let { e -> item { Empty(e) } }
            items(list.size, RankItemKey(RankVideoKey, list), RankItemType(RankNoContentType, list)) { RankItemContent(list, open, this, it) }
        }
    }
}
