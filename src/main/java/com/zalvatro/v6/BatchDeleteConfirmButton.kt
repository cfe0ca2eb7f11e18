package com.zalvatro.v6

import android.content.Context
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.zalvatro.app.OfflineEpisodeUI
import com.zalvatro.app.confirmBatchDelete

/**
 * Confirm button of the batch-delete dialog; deletes the pending episodes and bumps
 * refreshTrigger.
 */
internal class BatchDeleteConfirmButton(
    private val context: Context,
    private val batchDeleteTarget: MutableState<List<OfflineEpisodeUI>?>,
    private val refreshTrigger: MutableIntState
) {

    @Composable
    operator fun invoke() {

        val onClick: () -> Unit =
            remember(context) {
                // Assumes batchDeleteTarget is non-null when clicked; a null value throws here.
                // Incrementing the counter, once the delete completes, is the signal for
                // observers to reload.
                val action: () -> Unit = {
                    confirmBatchDelete(context, batchDeleteTarget, refreshTrigger)
                }

                action
            }

        TextButton(onClick = onClick, content = deleteButtonContent)
    }
}
