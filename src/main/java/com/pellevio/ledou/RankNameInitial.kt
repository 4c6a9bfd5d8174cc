/*
 * Creates the starting state for the selected ranking name from the first entry of Api.rankNames;
 * first() throws if that list is empty.
 */
package com.pellevio.ledou

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object RankNameInitial : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf(Api.rankNames.first())
}
