/*
 * Cancels the captured WorkInfo's work by its id through the WorkManager instance for the stored
 * context.
 */
package com.zalvatro.v6

import android.content.Context
import androidx.work.WorkInfo
import androidx.work.WorkManager

internal class WorkCancelAction(private val context: Context, private val work: WorkInfo) :
    () -> Unit {

    override fun invoke() {
        WorkManager.getInstance(context).cancelWorkById(work.id)
    }
}
