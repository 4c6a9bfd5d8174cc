/*
 * Builds each lazy item's key from its index and list element.
 */
package com.pellevio.ledou

internal class EpChipItemKey(private val key: (Int, Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(i: Int) = key(i, items[i])
}
