package com.pellevio.ledou

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pellevio.ledou.ads.AdsPrivacyPanel
import com.pellevio.ledou.ads.RewardCard

// ver changes whenever Store changes; each screen reads Store afresh when it does (remember(ver)),
// as a parameter the body never reads would not make the screen recompose.

/** 「我的」：搜索入口、最近观看一行、观看历史与设置入口。 */
@Composable
fun LibraryScreen(store: Store, ver: Int, open: (Video) -> Unit, onSearch: () -> Unit, onHistory: () -> Unit, onSettings: () -> Unit) {
    val hist = remember(ver) { store.history }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        Row(Modifier.fillMaxWidth().padding(12.dp).clip(RoundedCornerShape(20.dp)).background(Color(0x1F888888))
            .clickable(onClick = onSearch).padding(horizontal = 14.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.Search, null, tint = Color.Gray)
            Text("搜索影片", color = Color.Gray, fontSize = 14.sp, modifier = Modifier.padding(start = 8.dp))
        }
        SectionTitle("最近观看")
        if (hist.isEmpty()) Empty("暂无观看记录")
        else LazyRow(contentPadding = PaddingValues(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            items(hist.size, LibraryItemKey({ HistoryIdSelector(it as HistoryItem) }, hist), LibraryItemContentType(LibraryItemNoKey, hist)) {
                LibraryItemContent(hist, open, this, it)
            }
        }
        Entry(Icons.Filled.History, "观看历史", onHistory)
        Entry(Icons.Filled.Settings, "设置", onSettings)
    }
}

@Composable
fun HistoryScreen(store: Store, ver: Int, back: () -> Unit, open: (Video) -> Unit) {
    val history = remember(ver) { store.history }
    Column(Modifier.fillMaxSize()) {
        BackBar("观看历史", back)
        if (history.isEmpty()) Empty("暂无观看记录")
        else LazyColumn(content = HistoryScreenListContent(store, open))
    }
}

@Composable
fun FavoritesScreen(store: Store, ver: Int, back: () -> Unit, open: (Video) -> Unit) {
    val favorites = remember(ver) { store.favorites }
    Column(Modifier.fillMaxSize()) {
        BackBar("我的收藏", back)
        if (favorites.isEmpty()) Empty("还没有收藏")
        else LazyVerticalGrid(GridCells.Fixed(3), contentPadding = PaddingValues(8.dp), content = FavoritesGridContent(store, open))
    }
}

@Composable
fun SettingsScreen(store: Store, ver: Int, back: () -> Unit) {
    val danmaku = remember(ver) { mutableStateOf(store.danmakuOn) }
    val autoNext = remember(ver) { mutableStateOf(store.autoNext) }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        BackBar("设置", back)
        SwitchRow("弹幕", danmaku.value, DanmakuToggle(store, danmaku))
        SwitchRow("自动连播", autoNext.value, AutoNextToggle(store, autoNext))
        RewardCard(Modifier.padding(vertical = 12.dp))
        Row(Modifier.padding(horizontal = 16.dp)) { AdsPrivacyPanel() }
    }
}

@Composable
private fun BackBar(title: String, back: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = back) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回") }
        Text(title, fontSize = 18.sp)
    }
}

@Composable
private fun Entry(icon: ImageVector, title: String, onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, null, tint = red)
        Text(title, fontSize = 15.sp, modifier = Modifier.padding(start = 12.dp).weight(1f))
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = Color.Gray)
    }
}

/** The whole row toggles; the switch only shows the state. */
@Composable
private fun SwitchRow(title: String, on: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth().toggleable(on, role = Role.Switch, onValueChange = onChange).padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically) {
        Text(title, fontSize = 15.sp, modifier = Modifier.weight(1f))
        Switch(on, null, colors = SwitchDefaults.colors(checkedTrackColor = red))
    }
}
