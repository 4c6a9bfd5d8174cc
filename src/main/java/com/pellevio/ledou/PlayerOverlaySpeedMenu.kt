/*
 * Fills a dropdown menu column with one item per fixed playback rate, labelling each through
 * SpeedLabel and routing a tap through SelectSpeedAction.
 */
package com.pellevio.ledou

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

@Composable
fun ColumnScope.PlayerOverlaySpeedMenu(
    speed: MutableFloatState,
    ctl: PlayerCtl,
    speedMenu: MutableState<Boolean>,
    touch: MutableIntState,
) {
    // Only these five rates are offered, from 0.75f up to 2f.
    for (s in listOf(0.75f, 1f, 1.25f, 1.5f, 2f)) {
        DropdownMenuItem(
            text = { SpeedLabel(s, speed)() },
            onClick = { SelectSpeedAction(ctl, s, speed, speedMenu, touch)() },
        )
    }
}
