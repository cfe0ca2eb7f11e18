/*
 * Turns a key function that takes an item into one that takes an index, by reading items.
 */
package com.zalvatro.v6

import com.zalvatro.app.FavoriteItem

private class GridItemKeyAt(
    private val key: (FavoriteItem) -> Any,
    private val items: List<FavoriteItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
