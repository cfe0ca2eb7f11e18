/*
 * Adapts a two-argument key function into a lookup by index over items.
 */
package com.zalvatro.v6

class PeekRowKeyLambda(private val key: (index: Int, item: Any) -> Any, private val items: List<Any>) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
