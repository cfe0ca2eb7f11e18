/*
 * Gives every index a null content type.
 */
package com.zalvatro.v6

import com.zalvatro.app.FavoriteItem

private class IndexedItemNullContentType(
    private val items: List<FavoriteItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Reading the item still throws for an index outside items.
        items[index]
        return null
    }
}
