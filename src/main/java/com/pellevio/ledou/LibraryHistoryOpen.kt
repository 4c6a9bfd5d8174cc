/*
 * Click handler that opens the history entry's video through onVideo.
 */
package com.pellevio.ledou

internal class LibraryHistoryOpen(
    private val onVideo: (Video) -> Unit,
    private val h: HistoryItem,
) : () -> Unit {
    override fun invoke() { onVideo(h.video) }
}
