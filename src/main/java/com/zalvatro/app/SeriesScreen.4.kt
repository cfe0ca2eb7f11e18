package com.zalvatro.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

private suspend fun fetchTrailerUrlFromApiSeries(idTmdb: String?): String? = withContext(Dispatchers.IO) {
    if (idTmdb == null || idTmdb.isEmpty()) return@withContext null
    val playerTitleBar = "http://api.example/v1/trailers.php?id=$idTmdb&type=tv"
    var rawResponse = 0
    // Poll while the server is still preparing the trailer, at most 15 attempts.
    while (rawResponse < 15) {
        try {
            val connection = java.net.URL(playerTitleBar).openConnection() as java.net.HttpURLConnection
            connection.requestMethod = "GET"
            // Redirects are not followed, so a 301, 302 or 303 Location header is returned as the
            // trailer URL instead of being fetched.
            connection.instanceFollowRedirects = false
            connection.connectTimeout = 8000
            connection.readTimeout = 25000
            val responseCode = connection.responseCode
            if (responseCode in listOf(301, 302, 303)) {
                val location = connection.getHeaderField("Location")
                return@withContext location?.ifEmpty { null }
            }
            if (responseCode != 200) return@withContext null
            val responseText = connection.inputStream.bufferedReader().use { it.readText() }
            val json = JSONObject(responseText)
            val status = json.optString("status", "")
            when {
                // Each waiting reply sleeps 3000 ms, so polling adds at most 15 × 3 s = 45 s of
                // delay on top of request time.
                status == "descargando" -> { kotlinx.coroutines.delay(3000); rawResponse++ }
                status == "error" -> return@withContext null
                json.has("url") -> return@withContext json.optString("url")
                else -> return@withContext null
            }
        } catch (e: Exception) {
            // Any network or JSON failure ends polling at once with null.
            return@withContext null
        }
    }
    return@withContext null
}
