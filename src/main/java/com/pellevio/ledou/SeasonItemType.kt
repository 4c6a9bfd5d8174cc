/*
 * Gives every season item a null content type after reading items[i].
 */
package com.pellevio.ledou

internal class SeasonItemType(private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(i: Int) = null.also { items[i] }
}
