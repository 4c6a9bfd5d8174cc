/*
 * Turns a key function of index and item into an index-only lookup over the list.
 */
package com.pellevio.ledou

internal class HomeFeedItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(i, items[i])
}
