/*
 * Sets speedMenu to false; unlike OpenSpeedMenuAction, it leaves touch unchanged.
 */
package com.pellevio.ledou

import androidx.compose.runtime.MutableState

private class CloseSpeedMenuAction(
    private val speedMenu: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        speedMenu.value = false
    }
}
