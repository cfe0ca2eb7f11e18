/*
 * Maps a list position to the caller's key for that item; out-of-range positions throw.
 */
package com.zalvatro.v6

class MovieItemsKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) :
    (Int) -> Any? {

    override fun invoke(p1: Int): Any? {
        return key(items[p1])
    }
}
