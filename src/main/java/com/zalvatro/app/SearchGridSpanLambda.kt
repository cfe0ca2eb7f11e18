/*
 * Turns an item-based span function into the index-based form a lazy grid calls.
 */
package com.zalvatro.app

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

// Span del elemento en la posición idx.
class SearchGridSpanLambda(
    private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    private val items: List<Any?>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * It reads items directly, so an idx outside its bounds throws IndexOutOfBoundsException.
     */
    override fun invoke(scope: LazyGridItemSpanScope, idx: Int): GridItemSpan =
        span(scope, items[idx])
}
