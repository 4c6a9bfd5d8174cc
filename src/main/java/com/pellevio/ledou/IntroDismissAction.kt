/*
 * Callable action that hides the intro by setting the shared showIntro state to false.
 */
package com.pellevio.ledou

import androidx.compose.runtime.MutableState

internal class IntroDismissAction(private val showIntro: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showIntro.value = false
    }
}
