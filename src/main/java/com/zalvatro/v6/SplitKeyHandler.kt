/*
 * Handles keys for the split tile at position idx. On key-down of center, Enter or numpad Enter,
 * it updates the split audio for that index and marks it selected, returning true to consume the
 * event.
 */
package com.zalvatro.v6

import androidx.compose.runtime.MutableState
import com.zalvatro.app.*
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.key

class SplitKeyHandler(
    private val idx: Int,
    private val splitAudioIndex: MutableState<Int>,
    private val splitChannels: MutableState<List<LiveTvSplitChannel>>,
    private val splitSelectedIndex: MutableState<Int>
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only key-down is acted on, so one press, which sends a down and an up, runs the action
        // once.
        if (event.type == KeyEventType.KeyDown) {
            when (event.key) {
                Key.DirectionCenter, Key.Enter, Key.NumPadEnter -> {
                    updateSplitAudio(splitAudioIndex, splitChannels, idx)
                    splitSelectedIndex.value = idx
                    return true
                }
                else -> return false
            }
        }
        return false
    }
}
