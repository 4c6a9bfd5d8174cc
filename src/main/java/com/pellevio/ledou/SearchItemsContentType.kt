package com.pellevio.ledou

// LazyListScope.items() 的 contentType 参数（同上）。
class SearchItemsContentType(private val contentType: (Any?) -> Any?, private val items: List<Video>) : (Int) -> Any? { override fun invoke(index: Int): Any? = contentType(items[index]) }
