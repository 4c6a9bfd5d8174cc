/*
 * Factory that builds a fresh mutable state starting at 首页; each call creates a separate state.
 */
package com.pellevio.ledou

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object HomeScreenChannelState : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("首页")
}
