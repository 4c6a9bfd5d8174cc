/*
 * Click handler that adds one to the seed count under its section's title, where a missing title
 * counts as 0. It copies the map so the state receives a new value.
 */
package com.pellevio.ledou

import androidx.compose.runtime.MutableState

internal class HomeFeedShuffleAction(
    private val sec: Section,
    private val seed: MutableState<Map<String, Int>>,
) : () -> Unit {
    override fun invoke() {
        // 按栏目 title 把种子加一,换一批时重新抽取
        seed.value = seed.value.toMutableMap().apply {
            this[sec.title] = (seed.value[sec.title] ?: 0) + 1
        }
    }
}
