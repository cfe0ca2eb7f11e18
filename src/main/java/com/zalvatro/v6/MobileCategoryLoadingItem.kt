package com.zalvatro.v6

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Ítem de carga de la fila móvil: indicador circular centrado
 * con la misma altura que un póster.
 */
internal class MobileCategoryLoadingItem(
    private val celeste: Color
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // The 160.dp height matches the poster height in MobileCategoryRowItem, so the row keeps
        // its height when the loader shows or is replaced.
        Box(Modifier.width(50.dp).height(160.dp), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = celeste)
        }
    }
}
