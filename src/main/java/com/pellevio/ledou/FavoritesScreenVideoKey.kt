package com.pellevio.ledou

/**
 * Favorite ids must be unique, because Compose rejects duplicate item keys.
 */
object FavoritesScreenVideoKey : (Video) -> Any {
    // 收藏列表条目 key：视频 id
    override fun invoke(it: Video): Any = it.id
}
