/*
 * On a tap, toggles playback through togglePlay with a callback that bumps touch, then sets
 * visible to true.
 */
package com.pellevio.ledou

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

private class TogglePlayOnTap(
    private val ctl: PlayerCtl,
    private val touch: MutableIntState,
    private val visible: MutableState<Boolean>,
) : Function1<Offset, Unit> {
    override fun invoke(offset: Offset) {
        togglePlay(ctl) { touch.intValue++ }
        visible.value = true
    }
}
