package com.zalvatro.app

/**
 * Live TV playback mode.
 */
enum class LiveTvPlayerMode {
    /**
     * Single-view playback.
     */
    NORMAL,
    /**
     * Split-screen playback mode.
     */
    SPLIT,
}
