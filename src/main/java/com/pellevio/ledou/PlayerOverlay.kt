/*
 * Draws a video control layer over the player held by PlayerCtl. It reads and drives ctl.exo
 * directly, while the caller supplies the title, play state, current position and callbacks for
 * back, the 弹 chip, fullscreen and next. A polling coroutine copies duration and buffered position
 * into local state. Every control bumps one shared counter, touch, and each change of it restarts
 * the auto-hide timer. Progress follows nowMs except during a slider drag, when a locally held
 * fraction drives both the bar and the time label until release issues the seek.
 */
package com.pellevio.ledou

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Forward10
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.FullscreenExit
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Replay10
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

// 自绘播放器悬浮层。单击呼出/收起控制层；播放中无操作 3.5 秒后自动隐藏。
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlayerOverlay(
    ctl: PlayerCtl,
    title: String,
    subtitle: String,
    fullscreen: Boolean,
    dmOn: Boolean,
    playing: Boolean,
    nowMs: Long,
    hasNext: Boolean,
    onBack: () -> Unit,
    onToggleDm: () -> Unit,
    onFullscreen: () -> Unit,
    onNext: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Starts true so the controls appear on first composition; taps, double taps and the auto-hide
    // effect are the only writers.
    var visible by remember { mutableStateOf(true) }
    // Its value is never read, only its change matters: as a key of the auto-hide effect, each
    // increment cancels a pending delay and starts a fresh one.
    var touch by remember { mutableIntStateOf(0) }       // 每次点/操作+1，用来重置隐藏倒计时
    // True from the first onValueChange until onValueChangeFinished; while set, frac and the time
    // label use dragFrac and the auto-hide timer is held off.
    var dragging by remember { mutableStateOf(false) }
    var dragFrac by remember { mutableFloatStateOf(0f) } // 拖动中只更新进度，松手才 seekTo
    // Both this and buffered are refreshed only by the polling loop below, so they can lag the
    // player by up to one 250 ms tick.
    var duration by remember { mutableLongStateOf(0L) }
    var buffered by remember { mutableLongStateOf(0L) }
    var speedMenu by remember { mutableStateOf(false) }
    // Read from the player once, when first composed; afterwards only the speed menu updates it,
    // so a speed change made elsewhere does not show in the label.
    var speed by remember { mutableFloatStateOf(ctl.exo.playbackParameters.speed) }

    // duration / 缓冲位置：轮询兜底
    LaunchedEffect(Unit) {
        // Runs as long as the overlay stays composed; leaving composition cancels the coroutine at
        // its delay.
        while (true) {
            // A non-positive duration, as the player reports while it is still unknown, becomes 0,
            // which the rest of the overlay treats as nothing to scale progress against.
            duration = ctl.exo.duration.takeIf { it > 0 } ?: 0L
            buffered = ctl.exo.bufferedPosition
            delay(250)
        }
    }
    // 自动淡出：可见 + 播放中 + 非拖动 + 非菜单 → 3.5 秒后收，任意操作重置
    LaunchedEffect(visible, playing, touch, dragging, speedMenu) {
        // If any condition is false the effect ends without hiding, and it runs again only when a
        // key changes, e.g. when playback resumes or the menu closes.
        if (visible && playing && !dragging && !speedMenu) {
            // A key change during this wait cancels the coroutine, so the 3.5 s always count from
            // the latest change.
            delay(3500)
            visible = false
        }
    }

    // Played fraction for the slider and the thin bar: nowMs 30000 with duration 120000 gives
    // 0.25; clamping keeps a position past a stale duration at 1, and it is 0 while duration is
    // unknown.
    val frac = when {
        dragging -> dragFrac
        duration > 0 -> (nowMs / duration.toFloat()).coerceIn(0f, 1f)
        else -> 0f
    }
    val topBrush = Brush.verticalGradient(listOf(Color(0xB3000000), Color.Transparent))
    val botBrush = Brush.verticalGradient(listOf(Color.Transparent, Color(0xCC000000)))

    Box(
        modifier = modifier.pointerInput(Unit) {
            // Because onDoubleTap is supplied, a single tap fires onTap only after the double-tap
            // window passes, so a double tap never also flips visibility; instead it forces the
            // controls visible and toggles playback.
            detectTapGestures(
                onDoubleTap = { visible = true; togglePlay(ctl) { touch++ } },
                onTap = { visible = !visible; touch++ },
            )
        },
    ) {
        // 隐藏时底部显示细线进度条
        if (!visible && duration > 0) {
            Box(
                modifier = Modifier.align(Alignment.BottomStart).fillMaxWidth().height(2.dp)
                    .background(Color(0x55FFFFFF)),
            ) {
                // Fills frac of the strip's width, e.g. 0.25 covers a quarter of it.
                Box(modifier = Modifier.fillMaxWidth(frac).fillMaxHeight().background(red))
            }
        }

        // Only this layer fades; the thin bar above appears or disappears at once when visible
        // flips.
        AnimatedVisibility(visible, enter = fadeIn(), exit = fadeOut()) {
            Box(Modifier.fillMaxSize()) {
                // 顶栏
                Row(
                    Modifier.align(Alignment.TopCenter).fillMaxWidth().background(topBrush)
                        .padding(horizontal = 4.dp, vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    // Back only calls onBack and does not bump touch.
                    IconButton(onBack) { Icon(Icons.Default.ArrowBack, null) }
                    Column(Modifier.weight(1f)) {
                        Text(
                            title, color = Color.White, fontSize = 15.sp,
                            fontWeight = FontWeight.SemiBold,
                            maxLines = 1, overflow = TextOverflow.Ellipsis,
                        )
                        if (subtitle.isNotEmpty()) {
                            Text(subtitle, color = Color.White.copy(alpha = 0.75f), fontSize = 11.sp, maxLines = 1)
                        }
                    }
                    // The background only mirrors dmOn, which the caller owns; a click calls
                    // onToggleDm and counts as activity.
                    Text(
                        "弹", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold,
                        modifier = Modifier
                            .padding(end = 10.dp)
                            .clip(RoundedCornerShape(5.dp))
                            .background(if (dmOn) red else Color(0x99888888))
                            .clickable { onToggleDm(); touch++ }
                            .padding(horizontal = 8.dp, vertical = 4.dp),
                    )
                }

                // The centre buttons show only while ctl.message is null; the top and bottom bars
                // stay either way.
                if (ctl.message == null) {
                    // 中央居中一组 回退10 · 播放 · 快进10
                    Row(
                        Modifier.align(Alignment.Center),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(28.dp),
                    ) {
                        // Steps are in milliseconds, so -10000 is ten seconds back; duration is
                        // passed so seekBy can bound the jump.
                        CircleBtn(Icons.Default.Replay10, 44.dp, 26.dp) {
                            seekBy(ctl, duration, { touch++ }, -10000)
                        }
                        // The larger, darker middle button picks its icon from playing, but
                        // togglePlay decides the action from the player's playWhenReady.
                        CircleBtn(
                            if (playing) Icons.Default.Pause else Icons.Default.PlayArrow, 60.dp, 38.dp, true,
                        ) { togglePlay(ctl) { touch++ } }
                        CircleBtn(Icons.Default.Forward10, 44.dp, 26.dp) {
                            seekBy(ctl, duration, { touch++ }, 10000)
                        }
                    }
                }

                // 底栏：进度条 + 控制行
                Column(
                    Modifier.align(Alignment.BottomCenter).fillMaxWidth().background(botBrush)
                        .padding(start = 12.dp, end = 4.dp, bottom = 2.dp),
                ) {
                    // 进度：缓冲条垫底，Slider 叠在上面
                    Box(
                        Modifier.fillMaxWidth().height(22.dp),
                        contentAlignment = Alignment.CenterStart,
                    ) {
                        // The buffer strip needs a known duration to scale against; without one
                        // only the slider is drawn.
                        if (duration > 0) {
                            Box(
                                Modifier.padding(horizontal = 8.dp).fillMaxWidth().height(3.dp).clip(CircleShape)
                                    .background(Color(0x33FFFFFF)),
                            ) {
                                // Buffered fraction, e.g. 90000 of 120000 ms gives 0.75, clamped
                                // the same way as frac.
                                Box(
                                    Modifier.fillMaxWidth((buffered / duration.toFloat()).coerceIn(0f, 1f))
                                        .fillMaxHeight().background(Color(0x66FFFFFF)),
                                )
                            }
                        }
                        // Drawn over the buffer strip in the same box, and its track paints only
                        // the played part, so the strip behind stays visible. The seek happens
                        // only on release: dragFrac 0.5 with duration 120000 seeks to 60000, and
                        // with duration 0 the target is 0.
                        Slider(
                            value = frac,
                            onValueChange = { dragging = true; dragFrac = it },
                            modifier = Modifier.fillMaxWidth().height(22.dp),
                            onValueChangeFinished = {
                                dragging = false
                                ctl.exo.seekTo((dragFrac * duration).toLong())
                                touch++
                            },
                            thumb = {
                                Box(
                                    Modifier.size(if (dragging) 16.dp else 12.dp).clip(CircleShape)
                                        .background(Color.White),
                                )
                            },
                            track = { state ->
                                Box(
                                    Modifier.fillMaxWidth(state.value).height(3.dp).clip(CircleShape)
                                        .background(red),
                                )
                            },
                        )
                    }
                    // 控制行
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // 暂停/播放（左下角）
                        IconButton(
                            { togglePlay(ctl) { touch++ } },
                            modifier = Modifier.size(38.dp),
                        ) {
                            Icon(
                                if (playing) Icons.Default.Pause else Icons.Default.PlayArrow,
                                null, Modifier.size(26.dp), tint = Color.White,
                            )
                        }
                        // 下一条
                        if (hasNext) {
                            // Shown only when hasNext is true; the callback decides what plays
                            // next.
                            IconButton({ onNext(); touch++ }, modifier = Modifier.size(38.dp)) {
                                Icon(Icons.Default.SkipNext, null, Modifier.size(26.dp), tint = Color.White)
                            }
                        }
                        // 时间
                        Text(
                            "${fmt(if (dragging) (dragFrac * duration).toLong() else nowMs)} / ${fmt(duration)}",
                            color = Color.White, fontSize = 12.sp,
                            modifier = Modifier.padding(start = 4.dp),
                        )
                        // Takes the spare width so the speed chip and fullscreen button sit at the
                        // right end of the row.
                        Spacer(Modifier.weight(1f))
                        // 倍速 chip
                        Box {
                            // Shows the plain label at normal speed, otherwise the float as Kotlin
                            // prints it, e.g. 1.5x or 2.0x.
                            Text(
                                text = if (speed == 1.0f) "倍速" else "${speed}x",
                                color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
                                modifier = Modifier
                                    .clip(RoundedCornerShape(6.dp))
                                    .clickable { speedMenu = true; touch++ }
                                    .padding(horizontal = 10.dp, vertical = 6.dp),
                            )
                            // Dismissing closes the menu without changing speed; while it is open,
                            // auto-hide is held off because speedMenu is an effect key.
                            DropdownMenu(expanded = speedMenu, onDismissRequest = { speedMenu = false }) {
                                for (s in listOf(0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f)) {
                                    // A choice updates the local label and the player's speed
                                    // together, then closes the menu, which lets the auto-hide
                                    // timer run again.
                                    DropdownMenuItem(
                                        text = { Text("${s}x") },
                                        onClick = { speed = s; ctl.exo.setPlaybackSpeed(s); speedMenu = false; touch++ },
                                    )
                                }
                            }
                        }
                        // Fullscreen state belongs to the caller; this button only reports the
                        // click and picks its icon from fullscreen.
                        IconButton({ onFullscreen(); touch++ }, modifier = Modifier.size(38.dp)) {
                            Icon(
                                if (fullscreen) Icons.Default.FullscreenExit else Icons.Default.Fullscreen,
                                null, Modifier.size(26.dp), tint = Color.White,
                            )
                        }
                    }
                }
            }
        }
    }
}

// 快进/快退：钳到 [0, duration]，跳后 poke 重置自动隐藏
internal fun seekBy(ctl: PlayerCtl, duration: Long, poke: () -> Unit, deltaMs: Long) {
    // Starts from the player's live position rather than nowMs: at 5000 ms a -10000 step gives
    // -5000, clamped to 0. With duration 0 the upper bound is Long.MAX_VALUE, so forward steps are
    // not capped.
    ctl.exo.seekTo((ctl.exo.currentPosition + deltaMs).coerceIn(0, if (duration > 0) duration else Long.MAX_VALUE))
    poke()
}

// 圆形底 + 白色图标的按钮；strong 时底色更深
@Composable
private fun CircleBtn(
    icon: androidx.compose.ui.graphics.vector.ImageVector,
    size: Dp,
    iconSize: Dp,
    strong: Boolean = false,
    onClick: () -> Unit,
) {
    // Clipping before background and clickable makes both the fill and the press ripple circular.
    Box(
        modifier = Modifier
            .size(size)
            .clip(CircleShape)
            .background(if (strong) Color(0x99000000) else Color(0x66000000))
            .clickable { onClick() },
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            icon, null,
            modifier = Modifier.size(iconSize),
            tint = Color.White,
        )
    }
}

/**
 * The double tap, the centre button and the bottom-left button all call this, so all three behave
 * the same.
 */
internal fun togglePlay(ctl: PlayerCtl, poke: () -> Unit) {
    // This reads the player's own playWhenReady, not the playing flag passed into the overlay:
    // isPlaying is false while buffering, yet a toggle then must still pause.
    if (ctl.exo.playWhenReady) {
        ctl.exo.pause()
    } else {
        ctl.exo.play()
    }
    // Called after either branch, so every toggle resets the auto-hide countdown.
    poke()
}
