package com.zalvatro.v6

import android.content.Context
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * Confirm button of the batch-delete dialog; deletes the pending episodes and bumps
 * refreshTrigger.
 */
internal class BatchDeleteConfirmButton(
    private val context: Context,
    private val batchDeleteTarget: MutableState<List<OfflineEpisodeUI>?>,
    private val refreshTrigger: MutableIntState
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {

        val onClick: () -> Unit =
            remember(context) {
                // Assumes batchDeleteTarget is non-null when clicked; a null value throws here.
                val action: () -> Unit = {
                    val episodesToDelete = batchDeleteTarget.value!!
                    deleteEpisodesBatch(context, episodesToDelete) {
                        // Incrementing the counter is the signal for observers to reload; runs
                        // when the delete completes.
                        refreshTrigger.intValue = refreshTrigger.intValue + 1
                    }
                    batchDeleteTarget.value = null
                }

                action
            }

        TextButton(onClick = onClick, content = { })
    }
}
