package com.pellevio.ledou

import android.app.Activity
import android.content.pm.ActivityInfo
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import coil.compose.AsyncImage

/** The app's accent colour. */
val red = Color(0xFFE53935)

/** Player time text: m:ss, or h:mm:ss from one hour on. */
fun fmt(ms: Long): String {
    val s = maxOf(0L, ms) / 1000
    return if (s >= 3600) "%d:%02d:%02d".format(s / 3600, s / 60 % 60, s % 60) else "%d:%02d".format(s / 60, s % 60)
}

/** Fullscreen play: landscape with the system bars hidden; off restores both. */
fun Activity.setFullscreen(on: Boolean) {
    requestedOrientation = if (on) ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    val c = WindowCompat.getInsetsController(window, window.decorView)
    if (on) {
        c.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        c.hide(WindowInsetsCompat.Type.systemBars())
    } else c.show(WindowInsetsCompat.Type.systemBars())
}

/** Runs a @Composable call from the hand-lowered MainContent / ScreenContent. */
@Suppress("UNCHECKED_CAST")
internal fun lowered(composer: Composer, content: @Composable () -> Unit) =
    (content as (Composer, Int) -> Unit)(composer, 0)

@Composable
fun Poster(video: Video, onClick: (Video) -> Unit, wide: Boolean = false) {
    Column(Modifier.clickable { onClick(video) }.padding(4.dp)) {
        Box {
            AsyncImage(model = Api.cover(if (wide && video.wide.isNotEmpty()) video.wide else video.cover), contentDescription = video.name,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxWidth().aspectRatio(if (wide) 16f / 9f else 3f / 4f)
                    .clip(RoundedCornerShape(6.dp)).background(Color(0xFF37474F)))
            if (video.status.isNotEmpty()) Text(video.status, color = Color.White, fontSize = 10.sp,
                modifier = Modifier.align(Alignment.BottomEnd).background(Color(0x99000000)).padding(horizontal = 4.dp))
        }
        Text(video.name, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/** Videos in rows of [columns]; wide rows use the landscape art. */
@Composable
fun PosterRows(videos: List<Video>, columns: Int, wide: Boolean, onVideo: (Video) -> Unit) {
    Column(Modifier.padding(horizontal = 8.dp)) {
        videos.chunked(columns).forEach { row ->
            Row {
                row.forEach { v -> Box(Modifier.weight(1f)) { Poster(v, onVideo, wide) } }
                repeat(columns - row.size) { Box(Modifier.weight(1f)) }
            }
        }
    }
}

@Composable
fun Banner(videos: List<Video>, onVideo: (Video) -> Unit) {
    if (videos.isEmpty()) return
    val pager = rememberPagerState { videos.size }
    HorizontalPager(pager, Modifier.fillMaxWidth().padding(bottom = 12.dp)) { i ->
        val v = videos[i]
        Box(Modifier.padding(horizontal = 12.dp).clickable(onClick = BannerVideoClick(onVideo, v))) {
            AsyncImage(model = Api.cover(v.wide.ifEmpty { v.cover }), contentDescription = v.name, contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f).clip(RoundedCornerShape(8.dp)).background(Color(0xFF263238)))
            Text(v.name, color = Color.White, fontSize = 16.sp,
                modifier = Modifier.align(Alignment.BottomStart).background(Color(0x66000000)).padding(8.dp))
        }
    }
}

@Composable
fun SectionTitle(title: String, action: String? = null, onAction: () -> Unit = SectionTitleClick) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(title, fontSize = 17.sp, modifier = Modifier.weight(1f))
        if (action != null) Text(action, fontSize = 13.sp, color = Color.Gray, modifier = Modifier.clickable(onClick = onAction))
    }
}

/** One filter line: its title, then a chip per option, [current] selected. */
@Composable
fun FilterRow(title: String, items: List<String>, current: String, onSelect: (String) -> Unit) {
    Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(title, fontSize = 13.sp, color = Color.Gray)
        items.forEach { s -> FilterChip(selected = s == current, onClick = { onSelect(s) }, label = { Text(s, fontSize = 12.sp) }) }
    }
}

/** A list row: rank number (when given), cover, name, facts and score. */
@Composable
fun RankRow(video: Video, onVideo: (Video) -> Unit, rank: Int? = null) {
    Row(Modifier.fillMaxWidth().clickable { onVideo(video) }.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        if (rank != null) Text("$rank", fontSize = 18.sp, color = if (rank <= 3) red else Color.Gray, modifier = Modifier.width(32.dp))
        AsyncImage(model = Api.cover(video.cover), contentDescription = video.name, contentScale = ContentScale.Crop,
            modifier = Modifier.width(72.dp).aspectRatio(3f / 4f).clip(RoundedCornerShape(4.dp)).background(Color(0xFF37474F)))
        Column(Modifier.weight(1f).padding(start = 10.dp)) {
            Text(video.name, fontSize = 15.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(listOf(video.year, video.region, video.genre).filter { it.isNotEmpty() }.joinToString(" / "),
                fontSize = 12.sp, color = Color.Gray, maxLines = 1)
            if (video.actor.isNotEmpty()) Text(video.actor, fontSize = 12.sp, color = Color.Gray, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        if (video.score.isNotEmpty()) Text(video.score, color = red, fontSize = 15.sp)
    }
}

@Composable
fun Empty(text: String) {
    Text(text, color = Color.Gray, fontSize = 14.sp, modifier = Modifier.fillMaxWidth().padding(32.dp))
}
