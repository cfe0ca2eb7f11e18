/*
 * Maps any valid index of items to null. An out-of-range index throws.
 */
package com.zalvatro.v6

class ItemsIndexedItemLambda(
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(i: Int): Any? {
        items[i]
        return null
    }
}
