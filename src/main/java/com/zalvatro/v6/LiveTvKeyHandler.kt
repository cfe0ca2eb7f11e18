/*
 * Turns remote-control key presses into changes of the live-TV screen's shared state, returning
 * true when a key is consumed. Only key-down events count, and each one bumps the interaction
 * counter before any other check; an open exit dialog lets keys through unhandled. In NORMAL mode
 * with the UI hidden, DPAD_RIGHT enters split mode. In SPLIT mode a key goes to whichever layer is
 * on top: the menu, the channel picker, or the split grid itself. Outside SPLIT mode, any key
 * pressed while the UI is hidden reveals the UI.
 */
package com.zalvatro.v6

import android.content.Context
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import com.zalvatro.app.*
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.media3.exoplayer.ExoPlayer
import com.zalvatro.v6.network.LiveTvCategory
import com.zalvatro.v6.network.LiveTvChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class LiveTvKeyHandler(
    private val coroutineScope: CoroutineScope,
    private val displayCategories: List<LiveTvCategory>,
    private val interactionTriggerState: MutableState<Int>,
    private val showExitDialogState: MutableState<Boolean>,
    private val isUiVisibleState: MutableState<Boolean>,
    private val playerModeState: MutableState<LiveTvPlayerMode>,
    private val playingChannelState: MutableState<LiveTvChannel?>,
    private val exoPlayer: ExoPlayer,
    private val context: Context,
    private val splitChannelsState: MutableState<List<LiveTvSplitChannel>>,
    private val splitAudioIndexState: MutableState<Int>,
    private val splitSelectedIndexState: MutableState<Int>,
    private val splitShowingChannelListState: MutableState<Boolean>,
    private val splitLayoutState: MutableState<LiveTvSplitLayout>,
    private val splitShowMenuState: MutableState<Boolean>,
    private val selectedCategoryIndexState: MutableState<Int>,
    private val splitListState: LazyListState
) : Function1<KeyEvent, Boolean> {

    /**
     * Unwraps the platform event from the Compose wrapper so that its keyCode can be compared with
     * the android.view.KeyEvent constants.
     */
    override fun invoke(keyEvent: KeyEvent): Boolean {
        val event = keyEvent.nativeKeyEvent
        return handleKeyEvent(event)
    }

    private fun handleKeyEvent(event: android.view.KeyEvent): Boolean {
        // The raw event is wrapped again only to read its Compose type; every keyCode check below
        // uses the raw event.
        val androidxKeyEvent = KeyEvent(event)
        if (androidxKeyEvent.type != KeyEventType.KeyDown) return false

        // The counter is bumped before the dialog and mode checks, so keys that end up unhandled
        // still register as user interaction.
        setInteractionTrigger(interactionTriggerState, getInteractionTrigger(interactionTriggerState) + 1)

        // While the exit dialog is shown, returning false leaves the key unconsumed, although the
        // interaction counter was already bumped.
        if (getShowExitDialog(showExitDialogState)) return false

        // Only DPAD_RIGHT is taken here. Other keys in this state fall through to the last branch,
        // which reveals the UI.
        if (getUiVisible(isUiVisibleState) == false && getPlayerMode(playerModeState) == LiveTvPlayerMode.NORMAL) {
            if (event.keyCode == android.view.KeyEvent.KEYCODE_DPAD_RIGHT) {
                enterSplitMode(
                    playingChannelState,
                    exoPlayer,
                    context,
                    splitChannelsState,
                    splitAudioIndexState,
                    splitSelectedIndexState,
                    splitShowingChannelListState,
                    splitLayoutState,
                    playerModeState,
                    isUiVisibleState,
                    coroutineScope
                )
                return true
            }
        }

        // Split-mode layers are checked topmost first: menu, then channel list, then grid. A key
        // the active layer does not match falls through to the final return false.
        if (getPlayerMode(playerModeState) == LiveTvPlayerMode.SPLIT) {
            if (getSplitShowMenu(splitShowMenuState)) {
                when (event.keyCode) {
                    // DPAD_RIGHT also closes the menu, because DPAD_LEFT on the grid opens it, so
                    // the opposite direction backs out.
                    android.view.KeyEvent.KEYCODE_BACK, android.view.KeyEvent.KEYCODE_DPAD_RIGHT, android.view.KeyEvent.KEYCODE_ESCAPE -> {
                        setSplitShowMenu(splitShowMenuState, false)
                        return true
                    }
                }
            } else if (getSplitShowingChannelList(splitShowingChannelListState)) {
                when (event.keyCode) {
                    android.view.KeyEvent.KEYCODE_BACK, android.view.KeyEvent.KEYCODE_ESCAPE -> {
                        setSplitShowingChannelList(splitShowingChannelListState, false)
                        return true
                    }
                    android.view.KeyEvent.KEYCODE_DPAD_LEFT -> {
                        // LEFT and RIGHT page through categories, clamped to
                        // 0..displayCategories.size - 1. For example, with 3 categories and index
                        // 2, RIGHT changes nothing but is still consumed.
                        if (getSelectedCategoryIndex(selectedCategoryIndexState) > 0) {
                            setSelectedCategoryIndex(selectedCategoryIndexState, getSelectedCategoryIndex(selectedCategoryIndexState) - 1)
                            // Resets the list to its first item whenever the category changes.
                            // This is launched in coroutineScope because scrollToItem suspends.
                            coroutineScope.launch { splitListState.scrollToItem(0) }
                        }
                        return true
                    }
                    android.view.KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        if (getSelectedCategoryIndex(selectedCategoryIndexState) < displayCategories.size - 1) {
                            setSelectedCategoryIndex(selectedCategoryIndexState, getSelectedCategoryIndex(selectedCategoryIndexState) + 1)
                            coroutineScope.launch { splitListState.scrollToItem(0) }
                        }
                        return true
                    }
                }
            } else {
                // With no overlay open, keys act on the split grid itself.
                when (event.keyCode) {
                    android.view.KeyEvent.KEYCODE_BACK, android.view.KeyEvent.KEYCODE_ESCAPE -> {
                        // Back leaves split mode entirely at this layer, since there is no overlay
                        // left to close.
                        exitSplitMode(
                            exoPlayer,
                            splitChannelsState,
                            splitShowingChannelListState,
                            splitShowMenuState,
                            playerModeState,
                            playingChannelState
                        )
                        return true
                    }
                    android.view.KeyEvent.KEYCODE_DPAD_LEFT -> {
                        setSplitShowMenu(splitShowMenuState, true)
                        return true
                    }
                    android.view.KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        // The picker opens only while fewer than four channels are split, so with
                        // four shown RIGHT is consumed but does nothing.
                        if (getSplitChannels(splitChannelsState).size < 4) {
                            setSplitShowingChannelList(splitShowingChannelListState, true)
                        }
                        return true
                    }
                    else -> {
                        // In a two-channel BIG_SMALL layout, UP, DOWN, CENTER, ENTER and any other
                        // unlisted key return unhandled, so selection and audio are not changed
                        // here.
                        if (getSplitChannels(splitChannelsState).size == 2 && getSplitLayout(splitLayoutState) == LiveTvSplitLayout.BIG_SMALL) {
                            return false
                        }

                        if (event.keyCode == android.view.KeyEvent.KEYCODE_DPAD_UP) {
                            // UP wraps from the first slot to the last: with 3 channels max is 2,
                            // so index 0 goes to 2 and index 2 goes to 1.
                            val max = getSplitChannels(splitChannelsState).size - 1
                            setSplitSelectedIndex(splitSelectedIndexState, if (getSplitSelectedIndex(splitSelectedIndexState) > 0) getSplitSelectedIndex(splitSelectedIndexState) - 1 else max)
                            return true
                        }
                        if (event.keyCode == android.view.KeyEvent.KEYCODE_DPAD_DOWN) {
                            val max = getSplitChannels(splitChannelsState).size - 1
                            // DOWN wraps the other way: with 3 channels, index 2 goes back to 0
                            // and index 0 goes to 1.
                            setSplitSelectedIndex(splitSelectedIndexState, if (getSplitSelectedIndex(splitSelectedIndexState) < max) getSplitSelectedIndex(splitSelectedIndexState) + 1 else 0)
                            return true
                        }
                        if (event.keyCode == android.view.KeyEvent.KEYCODE_DPAD_CENTER || event.keyCode == android.view.KeyEvent.KEYCODE_ENTER) {
                            // Confirm passes the selected slot index to updateSplitAudio, along
                            // with the audio index and split channel states.
                            updateSplitAudio(splitAudioIndexState, splitChannelsState, getSplitSelectedIndex(splitSelectedIndexState))
                            return true
                        }
                    }
                }
            }
        } else {
            // Outside split mode, a key pressed while the UI is hidden only reveals the UI and is
            // consumed, so it triggers nothing else.
            if (getUiVisible(isUiVisibleState) == false) {
                setUiVisible(isUiVisibleState, true)
                return true
            }
        }

        // Keys that no branch consumed end here, including every key outside split mode while the
        // UI is visible, and stay unhandled.
        return false
    }
}
