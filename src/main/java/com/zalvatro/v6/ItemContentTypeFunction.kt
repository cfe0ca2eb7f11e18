/*
 * Adapts a per-category contentType lambda to the index-based form a lazy list expects, by looking
 * the category up in items.
 */
package com.zalvatro.v6

import com.zalvatro.v6.network.MovieCategory

class ItemContentTypeFunction(
    private val contentType: Function1<MovieCategory, Any?>,
    private val items: List<MovieCategory>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
