/*
 * Calls the slot callback with this detector's fixed index on each tap.
 */
package com.zalvatro.app

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

class SlotTapDetector(
    private val onSlotClicked: Function1<Int, Unit>,
    private val index: Int
) {
    /**
     * Suspends while detectTapGestures listens, for as long as the calling pointer-input block
     * stays active.
     */
    suspend fun invoke(scope: PointerInputScope) {
        scope.detectTapGestures(
            onTap = { onSlotClicked(index) }
        )
    }
}
