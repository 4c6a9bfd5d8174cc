/*
 * Fills a lazy grid with one poster per favorite video from the store, sending poster clicks to
 * onVideo.
 */
package com.pellevio.ledou

import androidx.compose.foundation.lazy.grid.LazyGridScope

internal class FavoritesGridContent(
    private val store: Store,
    private val onVideo: (Video) -> Unit,
) : (LazyGridScope) -> Unit {
    override fun invoke(grid: LazyGridScope) {
        // Read once, so the count, keys, content types and item lambda all index the same list.
        val favorites = store.favorites
        grid.items(
            count = favorites.size,
            key = FavoritesScreenItemKey(FavoritesScreenVideoKey, favorites),
            contentType = FavoritesItemContentType(FavoritesScreenNullKey, favorites)
        ) { index ->
            Poster(favorites[index], onClick = onVideo)
        }
    }
}
