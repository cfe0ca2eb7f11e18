package com.zalvatro.app

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** Obtiene la URL del trailer desde la API movies. */
private suspend fun fetchTrailerUrlFromApiMovies(idTmdb: String?): String? {
    val id = idTmdb?.takeIf { it.isNotEmpty() } ?: return null
    val baseUrl = "http://trailers.example/trailers.php?id=${URLEncoder.encode(id, "UTF-8")}&type=movie"
    return withContext(Dispatchers.IO) {
        var currentUrl = baseUrl
        val readTimeoutMs = 25_000
        val connectTimeoutMs = 8_000
        val delayRetryMs = 3_000L
        val maxAttempts = 15

        repeat(maxAttempts) {
            try {
                val connection = URL(currentUrl).openConnection() as HttpURLConnection
                connection.requestMethod = "GET"
                // Redirects are not followed: for 301, 302 and 303 the Location header itself is
                // returned as the trailer URL.
                connection.instanceFollowRedirects = false
                connection.connectTimeout = connectTimeoutMs
                connection.readTimeout = readTimeoutMs
                val code = connection.responseCode
                when (code) {
                    HttpURLConnection.HTTP_MOVED_TEMP,
                    HttpURLConnection.HTTP_MOVED_PERM,
                    303 -> { // 303 See Other
                        val location = connection.getHeaderField("Location")
                        return@withContext if (location?.isNotEmpty() == true) location else null
                    }
                    HttpURLConnection.HTTP_OK -> {
                        val body = connection.inputStream.bufferedReader().use { it.readText() }
                        val json = JSONObject(body)
                        val status = json.optString("status", "")
                        when (status) {
                            // El trailer aún se está preparando: esperar y reintentar
                            "descargando" -> {
                                // The trailer is still being prepared, so wait 3 s and start the
                                // next attempt, giving up to 45 s of waiting over 15 polls.
                                kotlinx.coroutines.delay(delayRetryMs)
                                return@repeat
                            }
                            "error" -> return@withContext null
                            else -> {
                                // Any other status, including a missing one, yields the "url"
                                // field if present.
                                return@withContext if (json.has("url")) json.optString("url") else null
                            }
                        }
                    }
                    else -> return@withContext null
                }
            } catch (e: Exception) {
                // Timeouts, network failures and unparsable JSON end the lookup at once with null;
                // only "descargando" retries.
                return@withContext null
            }
        }
        // Reached only when every attempt answered "descargando".
        null
    }
}

// Valores mayores de 300 se interpretan como segundos; si no, como minutos.
fun formatDuration(duration: String?): String {
    if (duration.isNullOrEmpty()) return ""
    // Non-numeric text is returned unchanged.
    val metrics = duration.toIntOrNull() ?: return duration
    // "5400" gives "1h 30m", "95" gives "1h 35m", and "300" still counts as minutes: "5h 0m".
    if (metrics > 300) {
        val hours = metrics / 3600
        val minutes = (metrics % 3600) / 60
        if (hours > 0) {
            return "${hours}h ${minutes}m"
        }
        return "${minutes}m"
    }
    val hours = metrics / 60
    val minutes = metrics % 60
    if (hours > 0) {
        return "${hours}h ${minutes}m"
    }
    return "${minutes}m"
}
