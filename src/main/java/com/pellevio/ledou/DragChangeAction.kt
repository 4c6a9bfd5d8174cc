/*
 * Records a drag in progress: each call marks dragging true and stores the latest fraction, and no
 * seek happens until the drag ends.
 */
package com.pellevio.ledou

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

private class DragChangeAction(
    private val dragging: MutableState<Boolean>,
    private val dragFrac: MutableFloatState,
) : Function1<Float, Unit> {
    override fun invoke(fraction: Float) {
        dragging.value = true
        dragFrac.floatValue = fraction
    }
}
