/*
 * Shows one speed option as text such as 1.5x, in red and bold when it matches the current speed.
 */
package com.pellevio.ledou

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

internal class SpeedLabel(
    private val s: Float,
    private val speed: MutableFloatState,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The match uses exact float equality, which holds when speed was set from the same s, as
        // SelectSpeedAction does.
        Text(
            text = s.toString() + "x",
            color = if (s == speed.floatValue) red else Color.Unspecified,
            fontWeight = if (s == speed.floatValue) FontWeight.Bold else FontWeight.Normal,
        )
    }
}
