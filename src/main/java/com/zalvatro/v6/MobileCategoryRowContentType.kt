package com.zalvatro.v6

import com.zalvatro.v6.network.MovieItem

/**
 * Tipo de contenido del ítem en la posición dada, obtenido con la función contentType.
 */
class MobileCategoryRowContentType(
    private val contentType: (Any) -> Any,
    private val items: List<MovieItem>
) : (Int) -> Any
{
    // Items that get equal values share a content type, which lets the lazy list reuse their
    // compositions.
    override fun invoke(index: Int): Any = contentType(items[index])
}
