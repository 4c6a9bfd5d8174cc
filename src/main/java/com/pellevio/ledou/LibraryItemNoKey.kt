package com.pellevio.ledou

// 默认 contentType:恒为 null
internal object LibraryItemNoKey : (Any?) -> Any? {
    /**
     * Ignores its argument, so all items share one content type.
     */
    override fun invoke(it: Any?): Any? = null
}
