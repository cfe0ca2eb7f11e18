/*
 * Maps a list position to the content type computed for that item; out-of-range positions throw.
 */
package com.zalvatro.v6

class MovieItemsTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) :
    (Int) -> Any? {

    override fun invoke(p1: Int): Any? {
        return contentType(items[p1])
    }
}
