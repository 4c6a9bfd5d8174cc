/*
 * Pushes a detail screen for the chosen video, tagged with the index it occupies.
 */
package com.pellevio.ledou

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class OpenDetailAction(private val stack: SnapshotStateList<Screen>) : (Video) -> Unit {
    override fun invoke(v: Video) {
        stack.add(Screen.Detail(v, stack.size))
    }
}
