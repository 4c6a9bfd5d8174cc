/*
 * Creates the starting state for the selected ranking type, set to the fixed literal below.
 */
package com.pellevio.ledou

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object RankTypeInitial : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("全部")
}
