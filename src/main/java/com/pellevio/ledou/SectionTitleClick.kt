package com.pellevio.ledou

// SectionTitle 用的空回调，什么也不做。
object SectionTitleClick : () -> Unit { override fun invoke() { } }
