package com.zalvatro.app

// Tipo de contenido del elemento en la posición idx.
class SearchGridContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Looks up by position in the captured list; idx must be within its bounds.
     */
    override fun invoke(idx: Int): Any? = contentType(items[idx])
}
