/*
 * Draws one season entry in a lazy list; it is highlighted when its vid equals sid, and tapping a
 * different season pauses playback and stores that season's vid in sid.
 */
package com.pellevio.ledou

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 标签 + 描述：当前选中高亮，点击切季 */
@Composable
internal fun LazyItemScope.SeasonItemContent(items: List<Any?>, sid: MutableIntState, ctl: PlayerCtl, i: Int) {
    // Items must be Season objects; anything else throws ClassCastException.
    val s = items[i] as Season
    // Selection comes from comparing vids, so sid 3 highlights every season whose vid is 3.
    val sel = s.vid == sid.intValue
    // Clicking the already selected season is a no-op, so playback keeps running.
    Column(
        Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(if (sel) red.copy(alpha = 0.14f) else Color(0x22888888))
            .clickable { if (!sel) { ctl.exo.pause(); sid.intValue = s.vid } }
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(s.name, color = if (sel) red else Color.Black, fontSize = 14.sp, fontWeight = if (sel) FontWeight.Bold else FontWeight.Normal)
        // The description line is left out when desc is empty.
        if (s.desc.isNotEmpty())
            Text(s.desc, color = Color.Gray, fontSize = 10.sp)
    }
}
