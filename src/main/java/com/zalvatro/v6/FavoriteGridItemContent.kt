/*
 * Shows one favorite at a given grid index as a poster that fills the cell width, with its height
 * set by the aspect ratio below. Clicks pass the item's movie and its type string to the supplied
 * callback.
 */
package com.zalvatro.v6

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.zalvatro.app.FavoriteItem
import com.zalvatro.app.FavoritePosterItem
import com.zalvatro.v6.network.MovieItem

internal class FavoriteGridItemContent(
    private val items: List<FavoriteItem>,
    private val celeste: Color,
    private val onItemClick: (MovieItem, String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // Throws IndexOutOfBoundsException when index is outside items.
        val item = items[index]

        // Aspect ratio 0.68f (width/height)
        val modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(0.68f)
            
        FavoritePosterItem(
            item = item,
            borderColor = celeste,
            modifier = modifier,
            onClick = { onItemClick(item.movie, item.type) },
        )
    }
}
