/*
 * Maps a lazy-list index to the key computed from items[index].
 */
package com.zalvatro.app

internal class LazyKeyLambda(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
