/*
 * Pairs a required formato string with a required url string.
 */
package com.zalvatro.v6.network

import androidx.annotation.Keep

@Keep
data class VideoItem(
    val formato: String,
    val url: String
)
