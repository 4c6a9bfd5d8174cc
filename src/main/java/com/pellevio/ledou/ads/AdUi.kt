/*
 * Compose pieces for ad placements: a feed ad slot, a reward card that starts a rewarded ad and
 * shows the remaining ad-free time, and a tappable privacy-policy link. All three need the
 * composition's context to be an Activity. Ad readiness, ad-free status, feed load state, loading
 * and rewards all come from the Ads object, and the feed slot and reward card recompose when its
 * state changes.
 */
package com.pellevio.ledou.ads

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.pellevio.ledou.red
import kotlinx.coroutines.delay

/**
 * Built once at file level and shared by every RewardCard as its background.
 */
private val Grad = Brush.horizontalGradient(listOf(Color(0xFFFF7A45), Color(0xFFE43E23)))

/**
 * Any Throwable from startActivity, such as no app able to handle the view intent, is swallowed so
 * a tap never crashes.
 */
private fun openPolicy(act: Activity) {
    try {
        act.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://policy.example/privacy.html")))
    } catch (_: Throwable) {}
}

/** Feed 广告位；间距由外层 padding 自管，未加载时高度为 0。 */
@Composable
fun AdFeedSlot(modifier: Modifier = Modifier) {
    // The cast throws if the composable is hosted where LocalContext is not an Activity.
    val act = LocalContext.current as Activity
    if (!Ads.ready.value || Ads.isAdFree(act)) return
    val ok = Ads.feedState.intValue == Ads.FEED_OK
    BoxWithConstraints(modifier.fillMaxWidth().padding(start = 12.dp, end = 12.dp, bottom = if (ok) 14.dp else 0.dp)) {
        // Constraints already exclude the 12 dp side padding, so on a 360 dp wide parent maxWidth
        // is 336 and w is 336; fractional dp are truncated.
        val w = maxWidth.value.toInt()
        // No keys, so one container lives for this slot's lifetime and is reused when w changes.
        val container = remember { Ads.feedContainer(act) }
        LaunchedEffect(w) {
            // Conditions are re-read inside the effect because it runs after composition; a load
            // starts only from FEED_IDLE or FEED_FAILED, so other states never trigger a second load.
            val wantLoad = Ads.ready.value && !Ads.isAdFree(act) &&
                (Ads.feedState.intValue == Ads.FEED_IDLE || Ads.feedState.intValue == Ads.FEED_FAILED)
            // The w > 0 guard skips a load request during a pass with zero width.
            if (wantLoad && w > 0) Ads.requestFeed(act, w)
        }
        // clipToBounds sits outside the layout modifier, so it clips to the reported height; with
        // a height of 0 the measured ad view draws nothing.
        Box(
            Modifier.fillMaxWidth().clipToBounds()
                .then(if (ok) Modifier.clip(RoundedCornerShape(8.dp)) else Modifier)
                // 自管高度：已加载时贴合素材，其它为 0。
                .layout { m, c -> val p = m.measure(c); layout(c.maxWidth, if (ok) p.height else 0) { p.place(0, 0) } },
        ) {
            // The factory returns the remembered container instead of building a new view.
            AndroidView(factory = { container }, modifier = Modifier.fillMaxWidth())
            if (ok) {
                Text("广告", color = Color.White, fontSize = 9.sp,
                    modifier = Modifier.align(Alignment.TopStart).background(Color(0x66000000)).padding(horizontal = 4.dp))
            }
        }
    }
}

/** 「看广告，免广告」入口，每秒刷新剩余时间；点击 → reward()，获奖则授予 30 分钟，回调里刷新剩余秒数。 */
@Composable
fun RewardCard(modifier: Modifier = Modifier) {
    val act = LocalContext.current as Activity
    // Seeded synchronously so the first frame already shows the current time left.
    val left = remember { mutableLongStateOf(Ads.adFreeLeftSec(act)) }
    // Keyed on Unit, so it starts once and polls every second until the card leaves composition.
    LaunchedEffect(Unit) { while (true) { left.longValue = Ads.adFreeLeftSec(act); delay(1000) } }
    // The reward callback refreshes left even when nothing is granted, so the text updates without
    // waiting for the next poll.
    Row(
        modifier.fillMaxWidth().padding(horizontal = 12.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(Grad)
            .clickable { Ads.reward(act) { ok -> if (ok) Ads.grantAdFree(act, AdsConfig.REWARD_FREE_MINUTES); left.longValue = Ads.adFreeLeftSec(act) } }
            .padding(16.dp),
        horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Default.PlayCircle, null, Modifier.size(36.dp), tint = Color.White)
        Column(Modifier.padding(start = 12.dp).weight(1f)) {
            // Minutes are not capped: 754 s shows "12:34", 65 s shows "1:05", 3700 s shows
            // "61:40".
            val t = if (left.longValue > 0) "免广告中 ${left.longValue / 60}:${"%02d".format(left.longValue % 60)}" else "看广告，免广告 30 分钟"
            Text(t, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Text(
                if (left.longValue > 0) "再看一条可继续累加" else "完整看完才发放奖励；中途关闭不算",
                color = Color.White.copy(alpha = 0.85f), fontSize = 12.sp,
            )
        }
    }
}

/**
 * clickable comes before padding, so the touch area includes the 4 dp vertical padding.
 */
@Composable
fun AdsPrivacyPanel() {
    val act = LocalContext.current as Activity
    Text(
        "隐私政策", color = red, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
        textDecoration = TextDecoration.Underline,
        modifier = Modifier.clickable { openPolicy(act) }.padding(vertical = 4.dp),
    )
}
