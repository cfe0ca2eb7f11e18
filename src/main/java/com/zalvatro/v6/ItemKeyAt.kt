/*
 * Maps a list index to the key function's result for that item.
 */
package com.zalvatro.v6

class ItemKeyAt(private val key: (Any?) -> Any, private val items: List<*>) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(item)
    }
}
