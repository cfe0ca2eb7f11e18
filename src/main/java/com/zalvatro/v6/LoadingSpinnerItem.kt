/*
 * Draws a centered circular progress indicator in a fixed 50 by 160 dp box, for use as a lazy-list
 * item. Calling the instance with a LazyItemScope emits it.
 */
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

internal class LoadingSpinnerItem(private val celeste: Long) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Box(
            modifier = Modifier
                .width(50.dp)
                .height(160.dp),
            contentAlignment = Alignment.Center,
        ) {
            // celeste is converted with toULong and passed to Color's packed-value constructor.
            CircularProgressIndicator(color = Color(celeste.toULong()))
        }
    }
}
