/*
 * Progress is position divided by duration, clamped to 0..1, so 30 of 120 gives 0.25; a duration
 * of zero or less gives 0.
 */
package com.pellevio.ledou

internal class LibraryHistoryProgress(private val h: HistoryItem) : () -> Float {
    override fun invoke(): Float =
        if (h.duration > 0) (h.position.toFloat() / h.duration).coerceIn(0f, 1f)
        else 0f
}
