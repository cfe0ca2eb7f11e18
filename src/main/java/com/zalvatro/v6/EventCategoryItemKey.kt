/*
 * Builds each lazy-list key by passing the index and its channel to keyBuilder.
 */
package com.zalvatro.v6

import com.zalvatro.v6.network.LiveTvChannel

class EventCategoryItemKey(
    private val keyBuilder: (Int, LiveTvChannel) -> Any,
    private val items: List<LiveTvChannel>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = keyBuilder(index, items[index])
}
