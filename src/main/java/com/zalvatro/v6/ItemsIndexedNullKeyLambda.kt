/*
 * Returns null for any index after reading that list entry.
 */
package com.zalvatro.v6

class ItemsIndexedNullKeyLambda(private val items: List<Any>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
