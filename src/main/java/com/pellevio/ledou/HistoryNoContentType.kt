/*
 * Returns null as the content type for any value it is given.
 */
package com.pellevio.ledou

object HistoryNoContentType : (Any?) -> Nothing? {
    override fun invoke(value: Any?): Nothing? = null
}
