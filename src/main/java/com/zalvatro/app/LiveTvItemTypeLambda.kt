package com.zalvatro.app

class LiveTvItemTypeLambda<T>(
    private val items: List<T>
) {
    // Items share a single content type, so none is reported.
    operator fun invoke(index: Int): Any? {
        // Still reads the item, so an index outside the list throws here as well.
        items[index]
        return null
    }
}
