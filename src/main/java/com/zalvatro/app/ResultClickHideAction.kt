package com.zalvatro.app

import androidx.compose.ui.platform.SoftwareKeyboardController
import com.zalvatro.v6.network.SearchResultItem

// Oculta el teclado (si lo hay) y abre el resultado pulsado.
internal class ResultClickHideAction(
    private val keyboardController: SoftwareKeyboardController?,
    private val onResultClick: (SearchResultItem) -> Unit,
    private val item: SearchResultItem
) : () -> Unit {
    /**
     * Hides the keyboard first so it is already going down when the result screen opens; a null
     * controller skips the hide.
     */
    override fun invoke() {
        keyboardController?.hide()
        onResultClick(item)
    }
}
