/*
 * Maps a lazy-list index to the key lambda's result for the category at that position in items.
 */
package com.zalvatro.v6

import com.zalvatro.v6.network.MovieCategory

class ItemKeyFunction(
    private val key: Function1<MovieCategory, Any?>,
    private val items: List<MovieCategory>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
