/*
 * Turns a span function that takes an item into the index-based form a lazy grid span lambda
 * takes. The span scope is passed through unchanged, so the returned span can depend on it.
 */
package com.zalvatro.v6

import com.zalvatro.app.FavoriteItem
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class GridItemSpanAt(
    private val span: (LazyGridItemSpanScope, FavoriteItem) -> GridItemSpan,
    private val items: List<FavoriteItem>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return span(scope, items[index])
    }
}
