/*
 * Switches danmaku on or off, updating the Compose state and saving the same value to Store.
 */
package com.pellevio.ledou

import androidx.compose.runtime.MutableState

class DanmakuToggle(private val store: Store, private val danmaku: MutableState<Boolean>) : (Boolean) -> Unit { override fun invoke(on: Boolean) { danmaku.value = on; store.danmakuOn = on } }
