package com.zalvatro.v6

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.work.WorkInfo
import com.zalvatro.app.QueueItemCard

/**
 * Row content for one queued download, invoked with the item scope and the row index.
 */
class DownloadsQueueItemContent(
    private val items: List<WorkInfo>,
    private val celeste: Color,
    private val context: Context
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // A new click action is built whenever the context or the WorkInfo instance differs.
        val action = remember(context, item) { WorkCancelAction(context, item) }
        QueueItemCard(item, celeste, action)
    }
}
