package com.pellevio.ledou

/**
 * A constant null gives every item one content type, so all share one reuse pool.
 */
object ChannelScreenNullKey : (Any?) -> Any? {
    // items 的默认 contentType：恒为 null
    override fun invoke(item: Any?): Any? = null
}
