package com.pellevio.ledou

import androidx.compose.runtime.MutableIntState

private class ToggleDanmakuAction(
    private val onToggleDm: Function0<Unit>,
    private val touch: MutableIntState,
) : Function0<Unit> {
    /**
     * onToggleDm runs first, then poke(touch) follows the toggle.
     */
    override fun invoke() {
        onToggleDm()
        poke(touch)
    }
}
