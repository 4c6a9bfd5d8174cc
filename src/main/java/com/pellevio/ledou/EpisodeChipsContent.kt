/*
 * Builds a FlowRow content lambda that reads ctl.count and emits chips for indices 0 to count
 * minus one, each using EpisodePlayAndHide as its action.
 */
package com.pellevio.ledou

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** 选集 FlowRow 的内容:每一集一个 chip。 */
@OptIn(ExperimentalLayoutApi::class)
internal fun EpisodeChipsContent(
    ctl: PlayerCtl,
    showEpisodes: MutableState<Boolean>,
): @Composable FlowRowScope.() -> Unit = {
    val n = ctl.count
    for (i in 0 until n) {
        // The same false flag goes to every chip, and a zero count emits nothing.
        EpChip(ctl, i, false, EpisodePlayAndHide(ctl, i, showEpisodes))
    }
}
