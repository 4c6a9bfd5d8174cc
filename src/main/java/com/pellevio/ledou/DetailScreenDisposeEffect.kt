/*
 * Compose dispose result that releases the player controller, then exits fullscreen on the
 * activity only if the fullscreen flag is still set.
 */
package com.pellevio.ledou

import android.app.Activity
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

/** 离开页面：释放播放器；若在全屏中退出，还原屏幕 */
internal class DetailScreenDisposeEffect(private val ctl: PlayerCtl, private val act: Activity, private val fullscreen: MutableState<Boolean>) : DisposableEffectResult {
    override fun dispose() {
        ctl.release()
        if (fullscreen.value) act.setFullscreen(false)
    }
}
