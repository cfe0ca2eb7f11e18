/*
 * Returns null for each valid index of items, while invalid indexes throw.
 */
package com.zalvatro.v6

class PeekRowNullLambda(private val items: List<Any>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
