/*
 * Binds one history entry, so invoking it removes that entry from the store by video id.
 */
package com.pellevio.ledou

internal class HistoryRemoveAction(
    private val store: Store,
    private val item: HistoryItem,
) : () -> Unit {
    override fun invoke() = store.removeHistory(item.video.id)
}
