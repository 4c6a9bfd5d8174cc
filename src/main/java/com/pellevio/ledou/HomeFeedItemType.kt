/*
 * Gives a null content type for every index, yet reading items[i] still throws when the index is
 * out of range.
 */
package com.pellevio.ledou

internal class HomeFeedItemType(private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? { items[i]; return null }
}
