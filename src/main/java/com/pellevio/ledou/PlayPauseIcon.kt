/*
 * Draws a white play/pause icon that shows Pause while playing and PlayArrow otherwise, with no
 * content description.
 */
package com.pellevio.ledou

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private class PlayPauseIcon(
    private val playing: Boolean,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // playing is a plain Boolean fixed at construction, so the icon changes only when a new
        // instance is built with the new value.
        Icon(
            imageVector = if (playing) Icons.Default.Pause else Icons.Default.PlayArrow,
            contentDescription = null,
            tint = Color.White,
        )
    }
}
