package com.pellevio.ledou

// LazyListScope.items() 的 key 参数（按索引取 items[i] 再交给原 key 函数）。
class SearchItemsKey(private val key: (Video) -> Any, private val items: List<Video>) : (Int) -> Any { override fun invoke(index: Int): Any = key(items[index]) }
