/*
 * Shows the current home feed error message as small red padded text inside a lazy list item.
 */
package com.pellevio.ledou

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class HomeFeedErrorItem(
    private val error: MutableState<String?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // error.value!! throws when no error is set, so this item should only be added while error
        // holds a message.
        val s = error.value!!
        Text(
            s,
            modifier = Modifier.padding(12.dp),
            color = Color.Red,
            fontSize = 13.sp,
        )
    }
}
