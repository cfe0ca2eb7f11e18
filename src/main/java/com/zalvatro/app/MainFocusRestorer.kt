package com.zalvatro.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

class MainFocusRestorer(
    private val eventFocusRequesters: Map<Pair<Int, Int>, FocusRequester>,
    private val lastFocusedCat: MutableIntState,
    private val lastFocusedEv: MutableIntState
) {
    suspend operator fun invoke() {
        // Waits 150 ms so requesters can attach before focus is asked for.
        delay(150)
        try {
            // Fall back to the first event when the last focused one has no requester
            val requester: FocusRequester? = eventFocusRequesters[Pair(lastFocusedCat.intValue, lastFocusedEv.intValue)] ?: eventFocusRequesters[Pair(0, 0)]
            // Does nothing when neither key has a requester; errors from requestFocus are
            // swallowed.
            requester?.requestFocus()
        } catch (e: Exception) {
        }
    }
}
