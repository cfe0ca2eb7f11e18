/*
 * Reads items[index], which throws for an index outside the list, and returns null as every item's
 * content type.
 */
package com.zalvatro.v6

import com.zalvatro.v6.network.LiveTvChannel

class EventCategoryContentType(
    private val items: List<LiveTvChannel>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        @Suppress("UNUSED_EXPRESSION")
        items[index]
        return null
    }
}
