/*
 * Binds one result to its callback as a no-argument function that passes that item on.
 */
package com.zalvatro.app

import com.zalvatro.v6.network.SearchResultItem

// Abre el resultado pulsado.
internal class ResultClickAction(
    private val onResultClick: (SearchResultItem) -> Unit,
    private val item: SearchResultItem
) : () -> Unit {
    override fun invoke() {
        onResultClick(item)
    }
}
