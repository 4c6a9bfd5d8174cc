package com.pellevio.ledou

import androidx.compose.runtime.MutableIntState

/** 切换全屏并刷新触摸状态。 */
fun PlayerOverlayFullscreenClick(onFullscreen: () -> Unit, touch: MutableIntState) { onFullscreen(); touch.intValue++ }
