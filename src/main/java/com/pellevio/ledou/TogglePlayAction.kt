package com.pellevio.ledou

import androidx.compose.runtime.MutableIntState

/**
 * Same as PlayPauseAction: hands ctl and a poke of touch to togglePlay.
 */
private class TogglePlayAction(
    private val ctl: PlayerCtl,
    private val touch: MutableIntState,
) : Function0<Unit> {
    override fun invoke() {
        togglePlay(ctl) { touch.intValue++ }
    }
}
