package com.pellevio.ledou

import androidx.compose.runtime.MutableIntState

private class ToggleDanmakuAction(
    private val onToggleDm: Function0<Unit>,
    private val touch: MutableIntState,
) : Function0<Unit> {
    /**
     * onToggleDm runs first, then touch is bumped after the toggle.
     */
    override fun invoke() {
        onToggleDm()
        touch.intValue++
    }
}
