/*
 * Asks a server for a URL's size with a HEAD request and stores it in Compose state only when
 * large; any exception leaves the state unchanged.
 */
package com.zalvatro.v6

import android.os.Build
import androidx.compose.runtime.MutableState
import java.net.HttpURLConnection
import java.net.URL

internal suspend fun fetchPrefetchSize(urlStr: String, prefetchSize: MutableState<Long>) {
    try {
        val url = URL(urlStr)
        val conn = url.openConnection() as HttpURLConnection
        conn.requestMethod = "HEAD"
        // Reading the length sends the request; the Long getter needs API 24.
        val len = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) conn.contentLengthLong else conn.contentLength.toLong()
        // An unknown length of -1 also fails this check.
        if (len > 100_000L) prefetchSize.value = len
    } catch (_: Exception) { }
}
