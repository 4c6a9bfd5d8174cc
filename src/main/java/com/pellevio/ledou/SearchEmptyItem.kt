/*
 * No-results row for the submitted search query.
 */
package com.pellevio.ledou

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// 搜索无结果时的提示“没有找到「xxx」”（放在 LazyColumn 的 item{} 里）。
class SearchEmptyItem(private val submitted: MutableState<String>) {
    /**
     * Reading submitted.value here recomposes the row when the query changes.
     */
    @Composable fun LazyItemScope.Content() { Empty("没有找到「${submitted.value}」") }
}
