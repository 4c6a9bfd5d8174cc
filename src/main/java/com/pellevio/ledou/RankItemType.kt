/*
 * Maps a list index to the content type of the video there, which may be null.
 */
package com.pellevio.ledou

internal class RankItemType(private val contentType: (Video) -> Any?, private val items: List<Video>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
