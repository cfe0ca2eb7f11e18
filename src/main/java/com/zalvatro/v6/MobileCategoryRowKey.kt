package com.zalvatro.v6

import com.zalvatro.v6.network.MovieItem

/**
 * Clave del ítem en la posición dada, obtenida con la función key.
 */
class MobileCategoryRowKey(
    private val key: (Any) -> Any,
    private val items: List<MovieItem>
) : (Int) -> Any
{
    // Lazy lists need each key to be unique, so the key function must give distinct values.
    override fun invoke(index: Int): Any = key(items[index])
}
