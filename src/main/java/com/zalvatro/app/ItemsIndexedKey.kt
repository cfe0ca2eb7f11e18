package com.zalvatro.v6

internal class ItemsIndexedKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(i: Int) = key(i, items[i])
}
