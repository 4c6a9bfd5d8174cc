/*
 * Closed set of destinations; the three singletons take no arguments, while Search and Detail
 * carry data.
 */
package com.pellevio.ledou

sealed interface Screen {
    data object Settings : Screen
    data object History : Screen
    data object Favorites : Screen
    data class Search(val initial: String = "") : Screen
    /**
     * Because key takes part in equality, two Detail screens for the same video differ when key
     * differs.
     */
    data class Detail(val video: Video, val key: Int = 0) : Screen
}
