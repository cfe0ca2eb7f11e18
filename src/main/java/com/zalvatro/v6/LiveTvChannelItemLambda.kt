/*
 * Renders one channel row of a lazy list: the item at the index is cast to a channel and marked as
 * playing and as a favorite. A click selects it, and a long click toggles it as a favorite through
 * shared preferences and Gson.
 */
package com.zalvatro.v6

import android.content.SharedPreferences

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color

import com.google.gson.Gson
import com.zalvatro.app.ChannelRowItem
import com.zalvatro.app.toggleFavoriteChannel
import com.zalvatro.v6.network.LiveTvChannel

class LiveTvChannelItemLambda(
    private val items: List<Any?>,
    private val highlightSelectionColor: Color,
    private val liveFavsPrefs: SharedPreferences,
    private val gson: Gson,
    private val playingChannel: MutableState<LiveTvChannel?>,
    private val favoriteChannels: MutableState<Set<LiveTvChannel>>,
    private val focusedChannel: MutableState<LiveTvChannel?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val channel = items[index] as LiveTvChannel
        // This uses == on the whole channel, unlike the favorite check, which compares only names.
        val isPlaying = playingChannel.value == channel
        // Favorites are matched by channel name
        val isFav = favoriteChannels.value.any { it.nombre == channel.nombre }
        val onClick = remember(channel) { ChannelSelectAction(channel, playingChannel, focusedChannel) }
        // Rebuilt only when the channel, preferences or Gson change; the favorites state object is
        // captured and read when the toggle runs.
        val onFavoriteToggle = remember(channel, liveFavsPrefs, gson) {
            { toggleFavoriteChannel(channel, liveFavsPrefs, gson, favoriteChannels) }
        }
        ChannelRowItem(
            channel = channel,
            isPlaying = isPlaying,
            isFavorite = isFav,
            highlightSelectionColor = highlightSelectionColor,
            onClick = onClick,
            onLongClick = onFavoriteToggle
        )
    }
}
