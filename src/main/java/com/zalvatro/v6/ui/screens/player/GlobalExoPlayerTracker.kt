package com.zalvatro.v6.ui.screens.player

import androidx.media3.exoplayer.ExoPlayer

object GlobalExoPlayerTracker {
    private val _players = mutableListOf<ExoPlayer>()
    val players: List<ExoPlayer> get() = _players

    fun killAll() {
        // Players are never removed here, so a released player stays listed; a failure on one is
        // caught so the rest still get stopped.
        _players.forEach { 
            try {
                it.stop()
                it.clearMediaItems()
                it.clearVideoSurface()
            } catch (e: Exception) {
                // Abaikan kegagalan pada player tertentu
            }
        }
    }

    fun register(player: ExoPlayer) {
        // Registering the same player twice keeps a single entry, so killAll touches it once.
        if (!_players.contains(player)) {
            _players.add(player)
        }
    }
}
