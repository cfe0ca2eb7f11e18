/*
 * Lists a channel's three states: loading, playing or offline.
 */
package com.zalvatro.app

enum class ChannelState {
    LOADING,
    PLAYING,
    OFFLINE
}
