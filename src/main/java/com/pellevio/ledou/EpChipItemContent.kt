/*
 * Renders one episode chip in a lazy list; tapping it plays that episode from position 0.
 */
package com.pellevio.ledou

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun LazyItemScope.EpChipItemContent(items: List<Any?>, ctl: PlayerCtl, detail: MutableState<Detail?>, i: Int) {
    // Each item must be a Number holding an episode index, else ClassCastException.
    val idx = (items[i] as Number).toInt()
    EpChip(ctl, idx, detail.value?.dated ?: false) { ctl.play(idx, 0L) }
}
