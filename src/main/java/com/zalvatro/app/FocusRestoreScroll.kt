/*
 * Waits 150 ms, scrolls the list to its top item, then runs the focus-restore callback; a failed
 * scroll skips the callback, whose own errors are ignored.
 */
package com.zalvatro.app

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.delay

class FocusRestoreScroll(
    private val verticalListState: LazyListState,
    private val restoreMainFocus: Function0<Unit>
) {
    suspend operator fun invoke() {
        delay(150)
        try {
            verticalListState.scrollToItem(0)
        } catch (e: Exception) {
            return
        }
        try {
            restoreMainFocus()
        } catch (e: Exception) {
        }
    }
}
