/*
 * Applies one speed choice s: it sets s on ctl.exo, stores it in speed so SpeedLabel highlights
 * it, closes the menu and bumps touch.
 */
package com.pellevio.ledou

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class SelectSpeedAction(
    private val ctl: PlayerCtl,
    private val s: Float,
    private val speed: MutableFloatState,
    private val speedMenu: MutableState<Boolean>,
    private val touch: MutableIntState,
) : Function0<Unit> {
    override fun invoke() {
        ctl.exo.setPlaybackSpeed(s)
        speed.floatValue = s
        speedMenu.value = false
        touch.intValue++
    }
}
