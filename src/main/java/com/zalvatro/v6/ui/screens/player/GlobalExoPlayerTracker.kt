package com.zalvatro.v6.ui.screens.player

import androidx.media3.exoplayer.ExoPlayer

object GlobalExoPlayerTracker {
    private val _players = mutableListOf<ExoPlayer>()
    val players: List<ExoPlayer> get() = _players

    fun killAll() {
        // Stopped players leave the list, so it holds no released player; a failure on one is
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
        _players.clear()
    }

    fun register(player: ExoPlayer) {
        // Registering the same player twice keeps a single entry, so killAll touches it once.
        if (!_players.contains(player)) {
            _players.add(player)
        }
    }
}
