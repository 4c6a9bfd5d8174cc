/*
 * Binds one history entry, so invoking it passes that entry's video to onVideo.
 */
package com.pellevio.ledou

internal class HistoryPlayAction(
    private val onVideo: (Video) -> Unit,
    private val item: HistoryItem,
) : () -> Unit {
    override fun invoke() = onVideo(item.video)
}
