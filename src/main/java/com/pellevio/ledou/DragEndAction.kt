/*
 * Finishes a drag by seeking to the stored fraction of the duration, then clears dragging and
 * bumps touch.
 */
package com.pellevio.ledou

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

private class DragEndAction(
    private val ctl: PlayerCtl,
    private val duration: MutableLongState,
    private val dragFrac: MutableFloatState,
    private val dragging: MutableState<Boolean>,
    private val touch: MutableIntState,
) : Function0<Unit> {
    override fun invoke() {
        // The seek is skipped when the duration is not positive; for example, fraction 0.25 of
        // 200000 gives seekTo(50000).
        if (duration.longValue > 0) {
            ctl.exo.seekTo((dragFrac.floatValue * duration.longValue).toLong())
        }
        dragging.value = false
        touch.intValue++
    }
}
