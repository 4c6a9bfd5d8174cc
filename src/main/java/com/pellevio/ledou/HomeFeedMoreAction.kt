/*
 * Click handler that passes its fixed channel key to the onMore callback.
 */
package com.pellevio.ledou

internal class HomeFeedMoreAction(
    private val onMore: (String) -> Unit,
    private val channel: String,
) : () -> Unit {
    override fun invoke() { onMore(channel) }
}
