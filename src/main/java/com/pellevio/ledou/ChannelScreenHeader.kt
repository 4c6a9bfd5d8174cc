/*
 * Draws the header item of the channel grid: a column of filter rows built from the options in
 * optsState, then a red error line. The nine state holders and the coroutine scope are passed in
 * together, and each row's select handler is built from all of them. Because the values are read
 * during composition, a change to optsState, queryState, errorState or videosState redraws this
 * header, and each redraw builds new handler objects.
 */
package com.pellevio.ledou

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope

/**
 * ChannelScreen 网格头部：各筛选行，以及列表为空时的错误提示。
 */
class ChannelScreenHeader(
    private val optsState: MutableState<FilterChannel>,
    private val queryState: MutableState<Query>,
    private val genState: MutableIntState,
    private val videosState: MutableState<List<Video>>,
    private val pageState: MutableIntState,
    private val endedState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
    private val loadingState: MutableState<Boolean>,
    private val scope: CoroutineScope
) {
    /**
     * Declared as an operator extension on LazyGridItemScope, so it can only be called inside a
     * grid item's content lambda with this object in scope.
     */
    @Composable
    operator fun LazyGridItemScope.invoke() {
                    // Horizontal padding is zero, so the rows sit flush with the grid item's
                    // edges.
                    Column(Modifier.padding(horizontal = 0.dp)) {
                        // While optsState holds null, no filter rows are drawn at all,
                        // but the error text below can still appear.
                        optsState.value?.let { opts ->
                            FilterRow(
                                title = "类型", items = opts.types,
                                current = queryState.value.type,
                                onSelect = ChannelScreenTypeSelect(queryState, genState, videosState, pageState, endedState, errorState, loadingState, scope)
                            )
                            // The regions, years, nianling and xilie rows are drawn only when
                            // their option lists have entries, while the type and sort rows appear
                            // whenever opts is present.
                            if (opts.regions.isNotEmpty()) FilterRow(
                                "地区",
                                opts.regions,
                                queryState.value.region,
                                ChannelScreenRegionSelect(queryState, genState, videosState, pageState, endedState, errorState, loadingState, scope)
                            )
                            if (opts.years.isNotEmpty()) FilterRow(
                                "年份",
                                opts.years,
                                queryState.value.year,
                                ChannelScreenYearSelect(queryState, genState, videosState, pageState, endedState, errorState, loadingState, scope)
                            )
                            if (opts.nianling.isNotEmpty()) FilterRow(
                                "年龄",
                                opts.nianling,
                                queryState.value.nianling,
                                ChannelScreenAgeSelect(queryState, genState, videosState, pageState, endedState, errorState, loadingState, scope)
                            )
                            if (opts.xilie.isNotEmpty()) FilterRow(
                                "系列",
                                opts.xilie,
                                queryState.value.xilie,
                                ChannelScreenSeriesSelect(queryState, genState, videosState, pageState, endedState, errorState, loadingState, scope)
                            )
                            // The sort row has no emptiness check, so it is drawn even when
                            // opts.sorts is empty.
                            FilterRow(
                                title = "排序", items = opts.sorts,
                                current = queryState.value.sort,
                                onSelect = ChannelScreenSortSelect(queryState, genState, videosState, pageState, endedState, errorState, loadingState, scope)
                            )
                        }
                        // The error shows only while the list is empty; for example, an error
                        // string with three videos already in videosState draws nothing here.
                        errorState.value?.let { e ->
                            if (videosState.value.isEmpty()) Text(e, color = Color.Red, fontSize = 13.sp, modifier = Modifier.padding(12.dp))
                        }
                    }
    }
}
