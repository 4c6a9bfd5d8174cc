package com.pellevio.ledou

import androidx.compose.runtime.MutableIntState

private class NextAction(
    private val onNext: Function0<Unit>,
    private val touch: MutableIntState,
) : Function0<Unit> {
    /**
     * onNext runs first, then touch is bumped, as in ToggleDanmakuAction.
     */
    override fun invoke() {
        onNext()
        touch.intValue++
    }
}
