package com.zalvatro.v6

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class ItemsIndexedSpan(
    private val span: (LazyGridItemSpanScope, Int, Any) -> GridItemSpan,
    private val items: List<Any>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * Passes the item at i to the span lambda; i must be a valid index into items.
     */
    override fun invoke(lazyGridItemSpanScope: LazyGridItemSpanScope, i: Int): GridItemSpan {
        return span(lazyGridItemSpanScope, i, items[i])
    }
}
