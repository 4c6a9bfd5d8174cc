/*
 * Turns a per-video content-type function into the by-index form that lazy lists call.
 */
package com.pellevio.ledou

class FavoritesItemContentType(
    private val contentType: (Video) -> Any?,
    private val items: List<Video>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
