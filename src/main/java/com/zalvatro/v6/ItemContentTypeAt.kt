/*
 * Turns a content-type function that takes an item into one that takes an index into items.
 */
package com.zalvatro.v6

class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return contentType(item)
    }
}
