package com.zalvatro.v6

import android.os.Build
import androidx.compose.runtime.MutableState
import java.net.HttpURLConnection
import java.net.URL

// === PREFETCH: obtiene tamaño del episodio via HTTP HEAD (sin descargar de más) ===
suspend fun fetchEpisodeSize(
    episodeUrl: String,            // URL del episodio
    prefetchSize: MutableState<Long>
) {
    // Any failure, such as a malformed URL or a network error, is swallowed and leaves
    // prefetchSize unchanged.
    try {
        val conn = URL(episodeUrl).openConnection() as HttpURLConnection
        conn.requestMethod = "HEAD"
        // contentLengthLong needs API 24; older devices read the Int value, and an unknown length
        // comes back as -1.
        val size = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) conn.contentLengthLong else conn.contentLength.toLong()
        // Lengths of 100,000 bytes or less, including -1 for unknown, never overwrite the stored
        // size.
        if (size > 100_000L) {
            prefetchSize.value = size
        }
    } catch (_: Exception) {}
}
