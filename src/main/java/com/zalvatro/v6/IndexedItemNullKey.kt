package com.zalvatro.v6

class IndexedItemNullKey(private val items: List<Any?>) : Function1<Int, Any?> {
    // Touches the item at the index but always yields null
    override fun invoke(index: Int): Any? {
        // Kept for the bounds check, which throws on an invalid index.
        items[index]
        return null
    }
}
