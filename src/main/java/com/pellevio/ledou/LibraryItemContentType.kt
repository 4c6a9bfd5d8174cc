/*
 * Turns an item-based content type function into an index-based one over the list.
 */
package com.pellevio.ledou

internal class LibraryItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
