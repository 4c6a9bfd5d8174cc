/*
 * Increments the per-section counter stored under the section's title in a shared map state.
 */
package com.pellevio.ledou

import androidx.compose.runtime.MutableState

internal class HomeFeedSeedUpdate(
    private val section: Section,
    private val seed: MutableState<Map<String, Int>>,
) : () -> Unit {
    override fun invoke() {
        // Assigning a new map notifies readers of the state. A missing title starts from 0, so {}
        // becomes {title: 1}.
        seed.value = seed.value + (section.title to (seed.value[section.title] ?: 0) + 1)
    }
}
