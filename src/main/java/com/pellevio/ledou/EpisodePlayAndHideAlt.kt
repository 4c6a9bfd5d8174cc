/*
 * Same steps as EpisodePlayAndHide: plays episode i from the start, then sets showEpisodes false.
 */
package com.pellevio.ledou

import androidx.compose.runtime.MutableState

/** 播放后收起面板 */
internal class EpisodePlayAndHideAlt(private val ctl: PlayerCtl, private val i: Int, private val showEpisodes: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { ctl.play(i, 0L); showEpisodes.value = false }
}
