/*
 * Content-type function that returns null for every item, so no item gets a type of its own.
 */
package com.pellevio.ledou

internal object RankNoContentType : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? = null
}
