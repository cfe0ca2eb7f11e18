/*
 * Like the grid key adapter, except that the key function receives both the index and the item.
 */
package com.zalvatro.v6

import com.zalvatro.app.FavoriteItem

private class IndexedItemKeyAt(
    private val key: (Int, FavoriteItem) -> Any,
    private val items: List<FavoriteItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
