/*
 * Draws a white fullscreen toggle icon whose glyph follows the state passed in.
 */
package com.pellevio.ledou

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.FullscreenExit
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun FullscreenIcon(fullscreen: Boolean) {
    // When fullscreen is true the exit glyph is shown, otherwise the enter glyph; with a null
    // description the icon has no accessibility label.
    Icon(if (fullscreen) Icons.Default.FullscreenExit else Icons.Default.Fullscreen, contentDescription = null, tint = Color.White)
}
