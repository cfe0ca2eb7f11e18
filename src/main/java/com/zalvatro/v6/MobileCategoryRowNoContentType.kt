package com.zalvatro.v6

/** Tipo de contenido por defecto: null para todos los ítems de la fila. */
object MobileCategoryRowNoContentType : (Any) -> Nothing?
{
    /**
     * Every item gets null, so all items share one content type.
     */
    override fun invoke(p1: Any): Nothing? = null
}
