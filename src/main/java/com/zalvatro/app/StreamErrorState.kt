/*
 * Immutable stream status flags for error and reconnecting; both default to false.
 */
package com.zalvatro.app

data class StreamErrorState(val hasError: Boolean = false, val isReconnecting: Boolean = false)
