package com.pellevio.ledou

/**
 * A constant null puts every favorite in a single content-type reuse pool.
 */
object FavoritesScreenNullKey : (Video) -> Any? {
    // items 的默认 contentType：恒为 null
    override fun invoke(it: Video): Any? = null
}
