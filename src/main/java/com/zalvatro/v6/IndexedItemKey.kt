/*
 * Turns an (index, item) key function into an index-only one over items.
 */
package com.zalvatro.v6

class IndexedItemKey(private val key: (Int, Any?) -> Any, private val items: List<Any?>) : Function1<Int, Any> {
    override fun invoke(index: Int) = key(index, items[index])
}
