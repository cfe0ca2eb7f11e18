/*
 * Renders a text button with the shared cancel-button content; clicking it passes the shared
 * batch-delete state to clearSeriesDeleteTarget.
 */
package com.zalvatro.v6

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.zalvatro.app.OfflineEpisodeUI
import com.zalvatro.app.clearSeriesDeleteTarget

internal class BatchDeleteCancelButton(
    private val batchDeleteTarget: MutableState<List<OfflineEpisodeUI>?>
) {

    @Composable
    operator fun invoke() {

        // The remember call has no keys, so the lambda is built once and keeps the state object
        // captured at first composition, even across recompositions.
        val onClick: () -> Unit =
            remember {
                val action: () -> Unit = {
                    clearSeriesDeleteTarget(batchDeleteTarget)
                }

                action
            }

        TextButton(onClick = onClick, content = downloadsCancelButtonContent)
    }
}
