/*
 * Maps a lazy-list index to its item's content type via items[index].
 */
package com.zalvatro.app

internal class LazyContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
