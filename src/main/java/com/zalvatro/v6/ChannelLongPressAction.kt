/*
 * When invoked as a no-argument callback, adds the channel to the favorites set or removes it,
 * saves the new set as JSON under "favs", and bumps a shared counter.
 */
package com.zalvatro.v6

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import com.google.gson.Gson
import com.zalvatro.v6.network.LiveTvChannel

class ChannelLongPressAction(
    private val channel: LiveTvChannel,
    private val liveFavsPrefs: SharedPreferences,
    private val gson: Gson,
    private val favoriteChannels: MutableState<Set<LiveTvChannel>>,
    private val interactionTrigger: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        // Matching is by nombre, not by equality, so removal drops every entry with that name.
        val wasFavorite = favoriteChannels.value.any { it.nombre == channel.nombre }
        val newFavs = if (wasFavorite) {
            favoriteChannels.value.filter { it.nombre != channel.nombre }.toSet()
        } else {
            favoriteChannels.value + channel
        }
        favoriteChannels.value = newFavs
        liveFavsPrefs.edit().putString("favs", gson.toJson(newFavs)).apply()
        // The counter changes on every toggle, so anything reading it sees a new value.
        interactionTrigger.value++
    }
}
