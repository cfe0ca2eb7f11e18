/*
 * Holds one process-wide playlist that any code can read or replace.
 */
package com.zalvatro.v6.ui.screens.player

import com.zalvatro.v6.network.MovieItem

object GlobalPlayerState {
    /**
     * Starts empty; each assignment replaces the whole list.
     */
    var currentPlaylist: List<MovieItem> = emptyList()
}
