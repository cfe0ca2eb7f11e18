/*
 * Downloads one video from an HTTP URL into the shared media cache as AES-encrypted spans, running
 * as a foreground WorkManager job. doWork reads the URL and id from input data, loads or creates a
 * 16-byte key kept per id in private preferences, and builds a CacheDataSource whose cache writes
 * and reads pass through AES cipher wrappers. A CacheWriter pulls the whole resource while its
 * listener publishes progress at most once a second and updates the ongoing notification. Only
 * after cache() returns are the item's metadata, type and counters saved and a completion notice
 * shown, and any exception asks WorkManager to retry.
 */
package com.zalvatro.app

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import android.os.Build
import android.util.Base64
import androidx.core.app.NotificationCompat
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.AesCipherDataSink
import androidx.media3.datasource.AesCipherDataSource
import androidx.media3.datasource.DataSink
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.FileDataSource
import androidx.media3.datasource.cache.CacheDataSink
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.CacheWriter
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import java.security.SecureRandom
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@UnstableApi
class DownloadWorker(
    private val context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    private val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val channelId = "budtv_downloads_channel"
    /**
     * The foreground info and the progress updates share this id, so each progress notify replaces
     * the ongoing notification instead of adding another.
     */
    private val notificationId = 1001

    /**
     * Returns the stored key for this id, or creates 16 random bytes (an AES-128 key), saves them
     * Base64-encoded and returns them. Reusing the key per id matters because spans already
     * written under it must decrypt correctly when the work is retried, and a new key would not
     * decrypt them.
     */
    private fun getOrGenerateAesKey(cve: String): ByteArray {
        val prefs = context.getSharedPreferences("SuperTV_SecureKeys", Context.MODE_PRIVATE)
        val existingKeyBase64 = prefs.getString("aes_key_" + cve, null)
        if (existingKeyBase64 != null) {
            return Base64.decode(existingKeyBase64, Base64.DEFAULT)
        }

        val newKey = ByteArray(16)
        SecureRandom().nextBytes(newKey)
        val newKeyBase64 = Base64.encodeToString(newKey, Base64.DEFAULT)
        // apply() writes asynchronously, but the returned key is used at once either way.
        prefs.edit().putString("aes_key_" + cve, newKeyBase64).apply()
        return newKey
    }

    /**
     * Marks the id as downloaded, clears its in-progress flag and records metadata, type and time,
     * then bumps one of two counters: type "movie" goes to the movie count and every other type to
     * the episode count. All edits go through one editor and land together in the single apply().
     */
    private fun saveMetadataAndCounters(cve: String, type: String, metadataJson: String) {
        val prefs = context.getSharedPreferences("SuperTV_Downloads", Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putBoolean("is_downloaded_" + cve, true)
        editor.remove("is_downloading_" + cve)
        editor.putString("metadata_" + cve, metadataJson)
        editor.putString("type_" + cve, type)
        editor.putLong("download_time_" + cve, System.currentTimeMillis())

        if (type == "movie") {
            val count = prefs.getInt("downloaded_movies_count", 0)
            editor.putInt("downloaded_movies_count", count + 1)
        } else {
            val count = prefs.getInt("downloaded_episodes_count", 0)
            editor.putInt("downloaded_episodes_count", count + 1)
        }
        editor.apply()
    }

    private fun createNotificationChannel() {
        // Notification channels exist only from Android O, and on older versions
        // NotificationCompat ignores the channel id.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                "Descargas Offline",
                NotificationManager.IMPORTANCE_LOW
            )
            channel.description = "Muestra el progreso de las descargas de videos."
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Builds the ongoing progress bar out of 100. Callers pass the item id as the title, so the
     * text shows the id.
     */
    private fun createNotification(title: String, progress: Int): Notification {
        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle("Descargando contenido cifrado")
            .setContentText("Procesando: $title")
            .setProgress(100, progress, false)
            .setOngoing(true)
        return builder.build()
    }

    /**
     * Runs on Dispatchers.IO because cache() blocks the thread until the whole resource is
     * written. A missing URL or id fails the work outright with no retry, while a missing type or
     * metadata defaults to "movie" and an empty JSON object.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val videoUrl = inputData.getString("video_url") ?: return@withContext Result.failure()
        val cve = inputData.getString("movie_id") ?: return@withContext Result.failure()
        val type = inputData.getString("type") ?: "movie"
        val metadataJson = inputData.getString("metadata") ?: "{}"

        createNotificationChannel()
        // Promotes the work to the foreground at 0% before the long transfer starts.
        setForeground(createForegroundInfo(cve, 0))

        try {
            val aesKey = getOrGenerateAesKey(cve)
            val cache = VideoCacheManager.getCache(context)

            // This is the upstream network source. The 8-second connect and read timeouts make a
            // stalled connection throw, which ends in a retry.
            val upstreamFactory = DefaultHttpDataSource.Factory()
                .setAllowCrossProtocolRedirects(true)
                .setConnectTimeoutMs(8000)
                .setReadTimeoutMs(8000)

            val cacheSinkFactory = CacheDataSink.Factory().setCache(cache)
            // Every chunk is encrypted before it is written to the cache, and every cached span is
            // decrypted when read back, both with the same per-id key.
            val encryptedCacheSinkFactory = DataSink.Factory {
                AesCipherDataSink(aesKey, cacheSinkFactory.createDataSink())
            }

            val cacheReadDataSourceFactory = FileDataSource.Factory()
            val encryptedCacheReadDataSourceFactory = DataSource.Factory {
                AesCipherDataSource(aesKey, cacheReadDataSourceFactory.createDataSource())
            }

            // FLAG_BLOCK_ON_CACHE makes a read wait while another source holds the lock on a span,
            // instead of bypassing the cache.
            val cacheDataSourceFactory = CacheDataSource.Factory()
                .setCache(cache)
                .setUpstreamDataSourceFactory(upstreamFactory)
                .setCacheReadDataSourceFactory(encryptedCacheReadDataSourceFactory)
                .setCacheWriteDataSinkFactory(encryptedCacheSinkFactory)
                .setFlags(CacheDataSource.FLAG_BLOCK_ON_CACHE)

            // No position or length is set, so the whole resource is requested.
            val dataSpec = DataSpec.Builder()
                .setUri(Uri.parse(videoUrl))
                .build()

            var lastUpdateTimestamp = System.currentTimeMillis()
            var lastBytesCached = 0L

            // lateinit lets the progress listener refer to the writer it is being passed to, so
            // the listener can call cancel().
            lateinit var cacheWriter: CacheWriter
            cacheWriter = CacheWriter(
                cacheDataSourceFactory.createDataSource(),
                dataSpec,
                null
            ) { requestLength, bytesCached, newBytesCached ->
                // A cancelled download stops the transfer: cancelling the work does not interrupt
                // cache(), which only stops through cancel(); it then throws and nothing is marked.
                if (isStopped) cacheWriter.cancel()
                val currentTime = System.currentTimeMillis()
                val timeDiff = currentTime - lastUpdateTimestamp

                if (timeDiff >= 1000) {
                    val bytesDiff = bytesCached - lastBytesCached
                    // Divides bytes by milliseconds as integers, then multiplies by 1000 and
                    // divides by 1024: 3,000,000 bytes in 1,500 ms gives 2000, then 1,953
                    // kibibytes per second. Rates under one byte per millisecond come out as 0.
                    val speedKbps = (bytesDiff / timeDiff) * 1000 / 1024

                    // A requestLength of zero or less, which means the length is unknown, reports
                    // 0%. Otherwise 25,000,000 of 100,000,000 bytes gives 25.
                    val progress = if (requestLength > 0) {
                        ((bytesCached.toDouble() / requestLength) * 100).toInt()
                    } else 0

                    setProgressAsync(workDataOf(
                        "progress" to progress,
                        "bytes_cached" to bytesCached,
                        "total_bytes" to requestLength,
                        "speed_kbps" to speedKbps
                    ))

                    // The notification is refreshed only when a once-a-second tick lands on a
                    // multiple of 5, so some steps may be skipped.
                    if (requestLength > 0 && progress % 5 == 0) {
                        notificationManager.notify(notificationId, createNotification(title = cve, progress = progress))
                    }

                    // Both baselines move only when an update is sent, so the next rate covers the
                    // whole gap since then.
                    lastUpdateTimestamp = currentTime
                    lastBytesCached = bytesCached
                }
            }

            // Ejecutar la escritura física a disco de la caché cifrada con AES-128
            cacheWriter.cache()

            // Guardar conteos en SharedPreferences de forma automática
            saveMetadataAndCounters(cve, type, metadataJson)

            // Lanzar la notificación "Descarga Completada"
            val finishedNotification = NotificationCompat.Builder(context, channelId)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle("Descarga Completada")
                .setContentText("El contenido ya está disponible offline.")
                .build()
            // Keyed by the id's hash so each finished item gets its own notice, separate from the
            // ongoing notification id.
            notificationManager.notify(cve.hashCode(), finishedNotification)

            Result.success()
        } catch (e: Exception) {
            e.printStackTrace()
            // Every failure, such as a timeout or an I/O error, requests a retry. Spans already
            // written stay in the cache, so a rerun's CacheWriter skips the bytes already stored.
            Result.retry()
        }
    }

    /**
     * Android Q and later need a foreground service type, here data sync, and earlier versions
     * take 0.
     */
    private fun createForegroundInfo(title: String, progress: Int): ForegroundInfo {
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            ForegroundInfo(
                notificationId,
                createNotification(title, progress),
                android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
            )
        } else {
            ForegroundInfo(
                notificationId,
                createNotification(title, progress),
                0
            )
        }
    }
}
