package com.pellevio.ledou

import androidx.compose.runtime.MutableState

// 自动连播开关：更新界面状态并写入 Store。
class AutoNextToggle(private val store: Store, private val autoNext: MutableState<Boolean>) : (Boolean) -> Unit { override fun invoke(on: Boolean) { autoNext.value = on; store.autoNext = on } }
