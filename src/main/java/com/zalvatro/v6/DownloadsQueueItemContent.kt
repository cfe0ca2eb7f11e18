package com.zalvatro.v6

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.Color
import androidx.work.WorkInfo

/**
 * Row content for one queued download, invoked with the item scope, row index, composer and change
 * flags.
 */
class DownloadsQueueItemContent(
    private val items: List<WorkInfo>,
    private val celeste: Color,
    private val context: Context
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {

    @Composable
    override operator fun invoke(scope: LazyItemScope, index: Int, composer: Composer, flags: Int) {
        var dirty = flags
        // When the caller left the scope bits unknown, record 4 if the scope changed and 2 if it
        // did not.
        if (flags and 6 == 0) {
            dirty = flags or if (composer.changed(scope)) 4 else 2
        }
        if (flags and 48 == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        val skippable = dirty
        // Skipping is only allowed when both inputs are known unchanged (146) and the composer
        // permits it.
        if (skippable and 147 == 146) {
            if (composer.skipping) {
                composer.skipToGroupEnd()
                return
            }
        }
        val safeIndex = index
        val item = items[safeIndex]
        val actionCallback = composer.rememberedValue()
        // A new click action is built whenever the context or the WorkInfo instance differs.
        val isTrackedKey = composer.changedInstance(context) or composer.changedInstance(item)
        // Reuse the remembered click action unless its inputs changed
        @Suppress("UNCHECKED_CAST")
        val action = if (isTrackedKey || actionCallback === Composer.Empty) {
            val newAction = QueueItemAction(context, item)
            composer.updateRememberedValue(newAction)
            newAction
        } else {
            actionCallback as () -> Unit
        }
        QueueItemCard(item, celeste, action, composer, 48)
    }
}
