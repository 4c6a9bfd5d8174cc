/*
 * Looks up a history entry's key by index, which must lie within items.
 */
package com.pellevio.ledou

class HistoryItemKey(
    private val key: (HistoryItem) -> Any,
    private val items: List<HistoryItem>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
