/*
 * Gives the watched fraction of an entry, clamped to 0–1, e.g. 30 of 120 is 0.25.
 */
package com.pellevio.ledou

internal class HistoryProgress(private val item: HistoryItem) : () -> Float {
    override fun invoke(): Float =
        when {
            // A duration of zero or less returns 0 instead of dividing.
            item.duration <= 0 -> 0f
            else -> (item.position.toFloat() / item.duration).coerceIn(0f, 1f)
        }
}
