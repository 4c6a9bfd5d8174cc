package com.pellevio.ledou

import androidx.compose.runtime.MutableIntState

private class PlayPauseAction(
    private val ctl: PlayerCtl,
    private val touch: MutableIntState,
) : Function0<Unit> {
    /**
     * Unlike NextAction, touch is passed to togglePlay rather than to poke.
     */
    override fun invoke() {
        togglePlay(ctl, touch)
    }
}
