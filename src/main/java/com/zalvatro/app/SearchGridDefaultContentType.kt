package com.zalvatro.app

// contentType por defecto de items(): { null }.
object SearchGridDefaultContentType : (Any?) -> Nothing? {
    /**
     * Returns null for every item, so all cells share one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
