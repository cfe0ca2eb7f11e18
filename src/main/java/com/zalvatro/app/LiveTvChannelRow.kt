/*
 * Renders the channel entry at a given index. It derives whether the channel is the one playing
 * and whether it is a favorite from shared state, and registers its focus requester in the shared
 * map by index. It wires focus, click and long-click handlers, each remembered per channel and
 * handed the shared state holders it needs. Recomposition follows changes to playingChannel and
 * favoriteChannels, since their values are read here.
 */
package com.zalvatro.app

import android.content.SharedPreferences

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color

import com.google.gson.Gson
import com.zalvatro.v6.ChannelLongPressAction
import com.zalvatro.v6.PlayChannelAction
import com.zalvatro.v6.network.LiveTvChannel

class LiveTvChannelRow(
    private val items: List<LiveTvChannel>,
    private val focusRequesters: MutableMap<Int, FocusRequester>,
    private val highlightSelectionColor: Color,
    private val liveFavsPrefs: SharedPreferences,
    private val gson: Gson,
    private val playingChannel: MutableState<LiveTvChannel?>,
    private val favoriteChannels: MutableState<Set<LiveTvChannel>>,
    private val focusedChannel: MutableState<LiveTvChannel?>,
    private val interactionTrigger: MutableState<Int>,
    private val isUiVisible: MutableState<Boolean>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if the index is outside the list, so callers must stay within its size.
        val channel = items[index]
        val focusRequester = remember { FocusRequester() }

        // Each composition overwrites this index's entry with the remembered requester.
        focusRequesters[index] = focusRequester

        // The playing check relies on the equals of LiveTvChannel.
        val isPlaying = playingChannel.value == channel
        // Favorites are matched by nombre alone, so a stored favorite counts even if its other
        // fields differ from this channel.
        val isFavorite = favoriteChannels.value.any { it.nombre == channel.nombre }

        ChannelRowItem(
            channel = channel,
            isPlaying = isPlaying,
            isFavorite = isFavorite,
            highlightSelectionColor = highlightSelectionColor,
            modifier = Modifier
                .focusRequester(focusRequester)
                .onFocusChanged(remember(channel) { FocusedChannelListener(channel, focusedChannel, interactionTrigger) }),
            onClick = remember(channel) { PlayChannelAction(channel, playingChannel, isUiVisible, interactionTrigger) },
            onLongClick = remember(channel, liveFavsPrefs, gson) {
                // The action is keyed on the prefs and Gson instances as well as the channel, so
                // swapping either builds a new action.
                ChannelLongPressAction(channel, liveFavsPrefs, gson, favoriteChannels, interactionTrigger)
            }
        )
    }
}
