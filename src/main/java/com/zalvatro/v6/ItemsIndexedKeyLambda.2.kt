package com.zalvatro.v6

/**
 * Each key is built from the index and the item at that index.
 */
class ItemsIndexedKeyLambda(private val key: (Int, Any) -> Any, private val items: List<Any>) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return {
            key.invoke(index, items.get(index))
        }.invoke()
    }
}
