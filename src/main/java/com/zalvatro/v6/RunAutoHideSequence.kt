/*
 * Steps the presentation UI down in stages: full UI, then side menu, then small tab, then
 * presentation off, at 6, 10 and 14 seconds.
 */
package com.zalvatro.v6

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun runAutoHideSequence(
    isPresenting: MutableState<Boolean>,
    isUiVisible: MutableState<Boolean>,
    showSideMenu: MutableState<Boolean>,
    showSmallTab: MutableState<Boolean>
) {
    delay(6000)
    // Each stage stops the sequence if presentation has ended or the element shown by the previous
    // stage was hidden in the meantime.
    if (!isPresenting.value || !isUiVisible.value) return
    isUiVisible.value = false; showSideMenu.value = true; delay(4000)
    if (!isPresenting.value || !showSideMenu.value) return
    showSideMenu.value = false; showSmallTab.value = true; delay(4000)
    if (isPresenting.value && showSmallTab.value) {
        showSmallTab.value = false; isPresenting.value = false
    }
}
