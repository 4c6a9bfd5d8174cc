/*
 * Turns a per-entry content-type function into a by-index lookup on a fixed history list.
 */
package com.pellevio.ledou

class HistoryItemContentType(
    private val contentType: (HistoryItem) -> Any?,
    private val items: List<HistoryItem>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
