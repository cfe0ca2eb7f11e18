package com.zalvatro.v6

import androidx.compose.runtime.MutableState

/**
 * Tarea suspend que libera el flag isFetchingMore.
 */
class ResetFetchingFlagTask(
    private val isFetchingMore: MutableState<Boolean>
) {
    suspend fun run() {
        // Clears the flag without touching list or page state.
        writeIsFetchingMore(isFetchingMore, false)
    }
}
