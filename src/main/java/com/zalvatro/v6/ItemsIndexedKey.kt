/*
 * Turns a key function of index and item into one that takes only the index.
 */
package com.zalvatro.v6

class ItemsIndexedKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override operator fun invoke(p1: Int): Any = key(p1, items[p1])
}
