/*
 * Works the same as SeekBackAction but passes 10_000L to seekBy; the duration is read at each
 * invoke, not at construction.
 */
package com.pellevio.ledou

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState

private class SeekForwardAction(
    private val ctl: PlayerCtl,
    private val duration: MutableLongState,
    private val touch: MutableIntState,
) : Function0<Unit> {
    override fun invoke() {
        seekBy(ctl, duration.longValue, { touch.intValue++ }, 10_000L)
    }
}
