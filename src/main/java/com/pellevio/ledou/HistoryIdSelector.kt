/*
 * Uses a history entry's video id as its lazy-list key.
 */
package com.pellevio.ledou

internal object HistoryIdSelector : (HistoryItem) -> Any {
    override fun invoke(it: HistoryItem): Any = it.video.id
}
