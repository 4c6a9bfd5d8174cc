package com.pellevio.ledou

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Sets the region field from the picked value, keeping other query fields.
 */
internal class ChannelScreenRegionSelect(
    private val qState: MutableState<Query>,
    private val genState: MutableIntState,
    private val videosState: MutableState<List<Video>>,
    private val pageState: MutableIntState,
    private val endedState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
    private val loadingState: MutableState<Boolean>,
    private val scope: CoroutineScope
) : (String) -> Unit {
    override fun invoke(it: String) {
        qState.value = qState.value.copy(region = it)
        // Runs after the write, so reloadChannel gets qState with the new region.
        reloadChannel(genState, videosState, pageState, endedState, errorState, loadingState, scope, qState)
    }
}
