/*
 * Sets speedMenu to true and bumps touch, unlike CloseSpeedMenuAction, which leaves touch
 * unchanged.
 */
package com.pellevio.ledou

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

private class OpenSpeedMenuAction(
    private val speedMenu: MutableState<Boolean>,
    private val touch: MutableIntState,
) : Function0<Unit> {
    override fun invoke() {
        speedMenu.value = true
        touch.intValue++
    }
}
