/*
 * Packs a search request into a no-argument action. Calling it passes the captured query, store,
 * scope and the text, submitted, results, page, ended and searching states to runSearch. Every
 * call repeats that run with the same query.
 */
package com.pellevio.ledou

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class SearchRunAction(
    private val query: String,
    private val store: Store,
    private val text: MutableState<String>,
    private val submitted: MutableState<String>,
    private val results: MutableState<List<Video>>,
    private val page: MutableIntState,
    private val ended: MutableState<Boolean>,
    private val searching: MutableState<Boolean>,
    private val scope: CoroutineScope
) : () -> Unit {
    override fun invoke() {
        runSearch(store, text, submitted, results, page, ended, searching, scope, query)
    }
}
