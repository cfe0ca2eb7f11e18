/*
 * Turns an index into a key by passing it and items[i] to key.
 */
package com.zalvatro.v6

class ItemsIndexedKeyLambda(
    private val key: Function2<Int, Any?, Any>,
    private val items: List<Any?>
) : Function1<Int, Any> {
    override fun invoke(i: Int): Any {
        return key(i, items[i])
    }
}
