/*
 * Routes remote-control keys for the events screen through Compose state that it shares with the
 * screen. Nothing is consumed while the exit dialog shows. Otherwise each key-down ends presenting
 * mode and stamps the interaction time, then leaves Back, Escape and any key pressed while the UI
 * overlay or side menu is visible to other handlers. The remaining keys open a menu or move the
 * active slot and its focus, depending on multiScreenMode.
 */
package com.zalvatro.v6

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Key handler principal para EventosScreen: gestiona navegación D-pad
 * entre slots de multivista, apertura de menús y enfoque de side-menu.
 */
class EventosScreenKeyHandler(
    private val scope: CoroutineScope,
    private val openBottomMenuAndFocus: () -> Unit,
    private val slotFocusRequesters: List<FocusRequester>,
    private val showExitDialog: MutableState<Boolean>,
    private val isPresenting: MutableState<Boolean>,
    private val lastInteractionTime: MutableState<Long>,
    private val isUiVisible: MutableState<Boolean>,
    private val showSideMenu: MutableState<Boolean>,
    private val showSmallTab: MutableState<Boolean>,
    private val sideMenuFocusRequesters: List<FocusRequester>,
    private val multiScreenMode: MutableIntState,
    private val activeSlot: MutableIntState
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        if (showExitDialog.value) {
            return false
        }
        
        if (event.type == KeyEventType.KeyDown) {
            if (isPresenting.value) {
                isPresenting.value = false
            }
            // This runs for every key-down past the dialog check, including Back and keys that are
            // later left unconsumed.
            lastInteractionTime.value = System.currentTimeMillis()
            
            if (event.key == Key.Back || event.key == Key.Escape) {
                return false
            }
            
            if (isUiVisible.value || showSideMenu.value) {
                return false
            }
            
            // Menu / play keys open the side menu
            if (event.key == Key.Menu || event.key == Key.MediaPlayPause || event.key == Key.MediaPlay) {
                showSideMenu.value = true
                showSmallTab.value = false
                scope.launch {
                    requestSideMenuFocus(sideMenuFocusRequesters, multiScreenMode)
                }
                return true
            }
            
            // A value of 1 is treated as a single view with no slot grid: Right opens the side
            // menu, other directions and confirm keys open the bottom menu, and anything else
            // falls through.
            if (multiScreenMode.intValue == 1) {
                if (event.key == Key.DirectionRight) {
                    showSideMenu.value = true
                    showSmallTab.value = false
                    scope.launch {
                        // Focus is requested in a coroutine after a 100 ms pause, not
                        // synchronously, so the menu shown just above can appear first.
                        delay(100)
                        // Any exception from the request is swallowed, and the key has already
                        // been reported as consumed.
                        try { sideMenuFocusRequesters[0].requestFocus() } catch (e: Exception) {}
                    }
                    return true
                } else if (event.key in listOf(Key.DirectionUp, Key.DirectionDown, Key.DirectionLeft, Key.DirectionCenter, Key.Enter, Key.NumPadEnter)) {
                    openBottomMenuAndFocus()
                    return true
                }
            } else {
                // Slots form a two-column grid, with row slot / 2 and column slot % 2, filled up
                // to multiScreenMode entries. With 3 slots, Down from 0 gives 2, but Down from 1
                // would give 3, which is not below 3, so the slot stays.
                var nextSlot = activeSlot.intValue
                when (event.key) {
                    Key.DirectionUp -> {
                        if (activeSlot.intValue > 1) nextSlot = activeSlot.intValue - 2
                    }
                    Key.DirectionDown -> {
                        if (activeSlot.intValue < 2 && activeSlot.intValue + 2 < multiScreenMode.intValue) nextSlot = activeSlot.intValue + 2
                    }
                    Key.DirectionLeft -> {
                        if (activeSlot.intValue % 2 != 0) nextSlot = activeSlot.intValue - 1
                    }
                    Key.DirectionRight -> {
                        // Right needs an even slot and an existing neighbour, so with 3 slots,
                        // slot 2 stays put.
                        if (activeSlot.intValue % 2 == 0 && activeSlot.intValue + 1 < multiScreenMode.intValue) nextSlot = activeSlot.intValue + 1
                    }
                    Key.DirectionCenter, Key.Enter, Key.NumPadEnter -> {
                        openBottomMenuAndFocus()
                        return true
                    }
                }
                
                // At a grid edge nextSlot is unchanged and the key returns false, which lets it
                // propagate.
                if (nextSlot != activeSlot.intValue) {
                    activeSlot.intValue = nextSlot
                    try { slotFocusRequesters[nextSlot].requestFocus() } catch (e: Exception) {}
                    return true
                }
            }
        }
        return false
    }
}
