package com.zalvatro.v6

/** Content type lookup for the indexed items; every item has the same (null) type. */
internal class ItemsIndexedType(
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        // Indexing still throws for an out-of-range i.
        items[i]
        return null
    }
}
