/*
 * Returns null as the content type for every index, after reading items at that index.
 */
package com.zalvatro.v6

class ItemsIndexedContentType(
    private val items: List<Any?>
) : (Int) -> Any? {
    override operator fun invoke(p1: Int): Any? {
        items[p1]
        return null
    }
}
