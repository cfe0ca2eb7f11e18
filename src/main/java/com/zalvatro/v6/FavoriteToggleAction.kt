/*
 * A no-argument callback that flips one channel's favorite status. It either drops every favorite
 * with the same nombre or adds the channel, then updates the state and saves the set as JSON.
 */
package com.zalvatro.v6

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import com.zalvatro.app.*
import com.google.gson.Gson
import com.zalvatro.v6.network.LiveTvChannel

class FavoriteToggleAction(
    private val channel: LiveTvChannel,
    private val liveFavsPrefs: SharedPreferences,
    private val gson: Gson,
    private val favoriteChannelsState: MutableState<Set<LiveTvChannel>>
) : () -> Unit {

    override fun invoke() {
        // Toggle favorite
        val curFavs = getFavoriteChannels(favoriteChannelsState)
        // Favorites are matched by nombre rather than object equality, so entries with the same
        // nombre count as this channel.
        val isCurrentlyFav = curFavs.any { it.nombre == channel.nombre }
        val newSet = if (isCurrentlyFav) {
            getFavoriteChannels(favoriteChannelsState).filter { it.nombre != channel.nombre }.toSet()
        } else {
            getFavoriteChannels(favoriteChannelsState) + channel
        }
        setFavoriteChannels(favoriteChannelsState, newSet)
        // The state is updated before saving, and apply() writes the "favs" key asynchronously.
        liveFavsPrefs.edit().putString("favs", gson.toJson(newSet)).apply()
    }
}
