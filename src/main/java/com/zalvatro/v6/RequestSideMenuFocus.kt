/*
 * Waits 100 ms, then focuses the side-menu entry for the one-based multi-screen mode, so mode 2
 * uses index 1.
 */
package com.zalvatro.v6

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.focus.FocusRequester

suspend fun requestSideMenuFocus(
    sideMenuFocusRequesters: List<FocusRequester>,
    multiScreenMode: MutableIntState
) {
    kotlinx.coroutines.delay(100)
    try {
        // Any exception, such as a mode of 0, is swallowed and leaves focus unchanged.
        sideMenuFocusRequesters[multiScreenMode.intValue - 1].requestFocus()
    } catch (_: Exception) {
    }
}
