/*
 * Removes the top navigation entry; on an empty stack it does nothing.
 */
package com.pellevio.ledou

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class PopBackAction(private val stack: SnapshotStateList<Screen>) : () -> Unit {
    override fun invoke() {
        if (stack.isNotEmpty()) {
            stack.removeAt(stack.lastIndex)
        }
    }
}
