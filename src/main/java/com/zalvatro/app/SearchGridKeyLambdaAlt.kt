package com.zalvatro.app

// Clave del elemento en la posición idx.
class SearchGridKeyLambdaAlt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    /**
     * Throws if idx is outside items; the lookup uses the list captured at construction.
     */
    override fun invoke(idx: Int): Any = key(items[idx])
}
