/*
 * Lazily builds one shared SimpleCache on the first getCache call, then returns that instance
 * whatever context is passed.
 */
package com.zalvatro.app

import android.content.Context
import androidx.media3.common.util.UnstableApi
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.cache.NoOpCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import java.io.File

@UnstableApi
object VideoCacheManager {
    private var downloadCache: SimpleCache? = null

    fun getCache(context: Context): SimpleCache {
        if (downloadCache == null) {
            val databaseProvider = StandaloneDatabaseProvider(context)
            // Entries live in a fixed subfolder of the app-specific external files directory.
            val cacheDir = File(context.getExternalFilesDir(null), "BudTV_Encrypted_Downloads")
            // NoOpCacheEvictor ensures we never accidentally delete a downloaded movie to make room.
            downloadCache = SimpleCache(cacheDir, NoOpCacheEvictor(), databaseProvider)
        }
        // Cannot be null here, since the branch above assigns it when missing.
        return downloadCache!!
    }
}
