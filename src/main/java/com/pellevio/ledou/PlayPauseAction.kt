package com.pellevio.ledou

import androidx.compose.runtime.MutableIntState

private class PlayPauseAction(
    private val ctl: PlayerCtl,
    private val touch: MutableIntState,
) : Function0<Unit> {
    /**
     * Unlike NextAction, touch is bumped by the poke handed to togglePlay.
     */
    override fun invoke() {
        togglePlay(ctl) { touch.intValue++ }
    }
}
