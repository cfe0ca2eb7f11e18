package com.zalvatro.v6

class LiveTvChannelTypeLambda(
    private val items: List<Any?>
) : (Int) -> Any? {
    // Every item has the default (null) content type; only the index is checked
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
