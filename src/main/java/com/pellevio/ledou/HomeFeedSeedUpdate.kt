package com.pellevio.ledou

import androidx.compose.runtime.MutableState

internal class HomeFeedSeedUpdate(
    private val section: Section,
    private val seed: MutableState<Map<String, Int>>,
) : () -> Unit {
    /**
     * A title with no count starts from 0, so its first call stores 1. Assigning a new map is what
     * updates the state.
     */
    override fun invoke() {
        val map = seed.value
        val title = section.title
        val integer = seed.value[section.title]
        var intValue: Int
        if (integer != null) {
            intValue = integer
        } else {
            intValue = 0
        }
        intValue++
        seed.value = map + (title to intValue)
    }
}
