/*
 * Hands ctl, the duration read at invoke time, a callback that bumps touch, and -10_000L to
 * seekBy.
 */
package com.pellevio.ledou

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState

private class SeekBackAction(
    private val ctl: PlayerCtl,
    private val duration: MutableLongState,
    private val touch: MutableIntState,
) : Function0<Unit> {
    override fun invoke() {
        seekBy(ctl, duration.longValue, { touch.intValue++ }, -10_000L)
    }
}
