package com.pellevio.ledou

// LazyListScope.items(items, key, contentType, itemContent) 的默认 lambda，对任何元素都返回 null。
object SearchItemsDefaultKey : (Any?) -> Any? { override fun invoke(item: Any?): Any? = null }
