/*
 * Maps a list index to the key of the video at that index.
 */
package com.pellevio.ledou

internal class RankItemKey(private val key: (Video) -> Any, private val items: List<Video>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
