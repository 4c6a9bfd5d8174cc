/*
 * Draws the slider thumb as a white circle that grows from 12dp to 16dp while a drag is under way.
 */
package com.pellevio.ledou

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SliderState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@OptIn(ExperimentalMaterial3Api::class)
private class SliderThumb(
    private val dragging: MutableState<Boolean>,
) : @Composable (SliderState) -> Unit {
    @Composable
    override fun invoke(sliderState: SliderState) {
        // The size depends only on dragging, which DragChangeAction sets true and DragEndAction
        // sets false; reading dragging.value here recomposes the thumb when a drag starts or ends.
        Box(
            modifier = Modifier.size(
                if (dragging.value) 16.dp else 12.dp,
            ).background(
                Color.White,
                CircleShape,
            ),
        )
    }
}
