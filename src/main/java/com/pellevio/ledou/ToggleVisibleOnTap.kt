/*
 * Flips visible on each tap and bumps touch either way, so a tap that hides also counts as a
 * touch.
 */
package com.pellevio.ledou

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

private class ToggleVisibleOnTap(
    private val visible: MutableState<Boolean>,
    private val touch: MutableIntState,
) : Function1<Offset, Unit> {
    override fun invoke(offset: Offset) {
        visible.value = !visible.value
        touch.intValue++
    }
}
