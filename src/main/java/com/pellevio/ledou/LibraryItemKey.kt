/*
 * Turns an item-based key function into an index-based one over the list.
 */
package com.pellevio.ledou

internal class LibraryItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
