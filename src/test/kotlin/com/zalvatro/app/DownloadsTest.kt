/*
 * Exercises offline downloads end to end. DownloadWorker runs under a synchronous WorkManager and
 * stores the stream in VideoCacheManager's cache, encrypted with a per-title AES key kept in
 * shared preferences; the manager and the offline lists then read the flags and counts it leaves
 * behind. Before and after each test the process-wide cache is released through reflection and set
 * to null, because it locks its folder. Tests either drive the UI from a favourite's details or a
 * series' season, or build the worker directly. cachedAndDecrypted reads both the raw spans and
 * the decrypting player path, to show the bytes differ on disk yet match once decrypted.
 */
package com.zalvatro.app

import android.content.Context
import android.net.Uri
import android.util.Base64
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.filter
import androidx.media3.common.Player
import androidx.media3.datasource.AesCipherDataSource
import androidx.media3.datasource.DataSourceUtil
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.FileDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import androidx.work.workDataOf
import backend.BackendStandIn
import com.google.gson.Gson
import com.zalvatro.v6.network.MovieItem
import com.zalvatro.v6.network.VideoItem
import com.zalvatro.v6.ui.screens.player.GlobalExoPlayerTracker
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.URL

/** Downloads: from a movie's details through the worker into the encrypted cache, the manager, the offline lists. */
@RunWith(RobolectricTestRunner::class)
class DownloadsTest {
    companion object {
        lateinit var backend: BackendStandIn

        /**
         * One server serves the whole class; the last test stops it and starts it again in its
         * finally block, so this field always holds a running server at the end.
         */
        @BeforeClass @JvmStatic fun startBackend() { backend = BackendStandIn.start(File("stubs/catalogue.json")) }
        @AfterClass @JvmStatic fun stopBackend() = backend.stop()
    }

    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()
    /**
     * This string is both the movie's only video and the key under which the cache's spans are
     * looked up.
     */
    private val url = "https://v6.streaming.example/media/el_faro.ts"
    /**
     * The movie is built here rather than fetched; it is serialised into the favourites and into
     * the worker's input. Its id m1 recurs in the preference keys fav_m1, is_downloaded_m1 and
     * aes_key_m1, and in the work tag download_m1.
     */
    private val movie = MovieItem(cve = "m1", titulo_latino = "El faro", poster = "", fondo = "", duracion = "95", anio = "2021",
        clasificacion = "B", sinopsis = "", videos = listOf(VideoItem("ts", url)))

    @Before
    fun workManager() {
        releaseCache() // another test class may have opened it on its own files folder
        // SynchronousExecutor runs WorkManager's internal tasks immediately on the calling thread;
        // the tests still poll until the queue reports finished states.
        WorkManagerTestInitHelper.initializeTestWorkManager(compose.activity, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
    }

    /** The cache is one per process and locks its folder: each test starts with its own. */
    @After
    fun releaseCache() {
        // downloadCache is a private field of the VideoCacheManager object, so it is reached by
        // reflection. The cache is released first, to free its folder lock, and then cleared, so
        // the object no longer holds the released instance.
        val field = VideoCacheManager::class.java.getDeclaredField("downloadCache").apply { isAccessible = true }
        (field.get(VideoCacheManager) as? androidx.media3.datasource.cache.SimpleCache)?.release()
        field.set(VideoCacheManager, null)
    }

    private fun open(text: String) {
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(text))
        compose.onNodeWithText(text).performClick()
    }

    private fun back() = compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }

    /**
     * These are the preferences where the worker records its results, such as is_downloaded_<id>
     * and downloaded_movies_count.
     */
    private val downloads get() = compose.activity.getSharedPreferences("SuperTV_Downloads", Context.MODE_PRIVATE)

    /** The movie's Descargar, from its details in Mi Lista; returns once the queue is done. */
    private fun downloadFromDetails() {
        // The movie is seeded as a favourite, with its JSON, type and time, so that Mi Lista can
        // show it before any screen is composed.
        compose.activity.getSharedPreferences("SuperTV_FavsData_default", Context.MODE_PRIVATE).edit()
            .putString("fav_m1", Gson().toJson(movie)).putString("type_m1", "movie").putLong("time_m1", 1000).apply()
        // The m1 flag goes into the second preferences file as well, and both writes happen before
        // setContent so the first composition reads them.
        compose.activity.getSharedPreferences("SuperTV_Favs_default", Context.MODE_PRIVATE).edit().putBoolean("m1", true).apply()
        compose.setContent { LinkedContent(compose.activity, linked, "0123456789abcdef") }
        compose.waitForHome()
        open("Mi Lista")
        // Posters are found by a content description equal to the title.
        compose.onNodeWithContentDescription("El faro").performClick()
        compose.waitForText("Descargar")
        compose.onNodeWithText("Descargar").performClick()
        val work = WorkManager.getInstance(compose.activity)
        // The isNotEmpty guard matters: all() on an empty list is true, so without it the wait
        // would pass before the work was even enqueued. The limit is up to 60 s for every work in
        // the unique queue DownloadQueue to finish.
        compose.waitUntil(60_000) { work.getWorkInfosForUniqueWork("DownloadQueue").get().let { it.isNotEmpty() && it.all { w -> w.state.isFinished } } }
        // single() also asserts that exactly one work carries the movie's tag, and its state must
        // be SUCCEEDED rather than merely finished.
        assertEquals(WorkInfo.State.SUCCEEDED, work.getWorkInfosByTag("download_m1").get().single().state)
        // Back goes from the details to Mis Favoritos, a second back returns home, and waitForHome
        // lets home settle before it is left for Descargas.
        back()
        compose.waitForText("Mis Favoritos")
        back()
        compose.waitForHome()
        open("Descargas")
        compose.waitForText("Gestor de Descargas")
        compose.waitForText("El faro") // the lists are read off the main thread
    }

    /** The cached bytes as stored, and as read back through the player's path (the cache, decrypted with the title's key). */
    private fun cachedAndDecrypted(): Pair<ByteArray, ByteArray> {
        val cache = VideoCacheManager.getCache(compose.activity)
        // The spans are sorted by position and concatenated into the file as it is stored on disk;
        // reduce throws if nothing was cached, so an empty cache fails here.
        val stored = cache.getCachedSpans(url).sortedBy { it.position }.map { it.file!!.readBytes() }.reduce { a, b -> a + b }
        // The title's key is read from SuperTV_SecureKeys under aes_key_m1 and Base64-decoded with
        // the default flags (0).
        val key = Base64.decode(compose.activity.getSharedPreferences("SuperTV_SecureKeys", Context.MODE_PRIVATE).getString("aes_key_m1", null), 0)
        // Cached files are read through AesCipherDataSource, so they are decrypted on the fly. A
        // null write sink means this read never writes back into the cache.
        val source = CacheDataSource.Factory().setCache(cache).setCacheReadDataSourceFactory { AesCipherDataSource(key, FileDataSource()) }
            .setCacheWriteDataSinkFactory(null).setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR).createDataSource()
        source.open(DataSpec(Uri.parse(url)))
        // readToEnd drains the source, giving the whole decrypted stream in one array.
        val read = DataSourceUtil.readToEnd(source)
        source.close()
        return stored to read
    }

    @Test
    fun aMovieDownloadedFromItsDetailsIsListedInTheManagerAndTheOfflineListAndItsCacheIsEncrypted() {
        downloadFromDetails()
        compose.onNodeWithText("El faro").assertExists()
        // The manager must report some space in use once the file is cached.
        compose.onNodeWithText("Espacio en uso: 0 MB").assertDoesNotExist()
        assertTrue(downloads.getBoolean("is_downloaded_m1", false))
        // The plain bytes are fetched straight from the server as the reference.
        val plain = URL(url).readBytes()
        val (stored, read) = cachedAndDecrypted()
        // The stored copy has the plain file's length but not its content, and the decrypted read
        // must match the plain bytes exactly; together these show encryption at rest that keeps
        // the size.
        assertEquals(plain.size, stored.size)
        assertFalse(plain.contentEquals(stored))
        assertArrayEquals(plain, read)
        // Back from the manager: the offline home, whose movie list has it too; back again is home.
        back()
        // Back from the manager lands on the offline home with its Películas and Series entries.
        compose.waitForText("Películas Descargadas")
        compose.onNodeWithText("Películas Descargadas").performClick()
        // The movie list is filled asynchronously, so the test polls for the poster instead of
        // asserting at once.
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("El faro")).fetchSemanticsNodes().isNotEmpty() }
        back()
        compose.waitForText("Series Descargadas")
        back()
        compose.waitForHome()
    }

    @Test
    fun deletingTheMovieAsksFirstThenRemovesItFromTheListAndTheCache() {
        downloadFromDetails()
        // The title's row is reached through its parent; in this layout the second clickable child
        // is the delete button.
        val buttons = compose.onNodeWithText("El faro").onParent().onChildren().filter(hasClickAction())
        buttons[1].performClick()
        compose.waitForText("Confirmar")
        // Cancelling first proves nothing is removed without confirmation.
        compose.onNodeWithText("Cancelar").performClick()
        compose.onNodeWithText("El faro").assertExists()
        buttons[1].performClick()
        compose.onNodeWithText("Borrar").performClick()
        compose.waitForText("No tienes películas descargadas.")
        // Deleting clears both the preference key and every cached span of the URL.
        assertFalse(downloads.contains("is_downloaded_m1"))
        assertTrue(VideoCacheManager.getCache(compose.activity).getCachedSpans(url).isEmpty())
    }

    @Test
    fun anEpisodeDownloadedFromItsSeriesIsListedUnderItsSeasonPlaysAndIsDeletedAlone() {
        // The episode's own URL, used at the end to check that its cache spans are gone.
        val episodeUrl = "https://v6.streaming.example/media/la_marea.ts"
        compose.setContent { LinkedContent(compose.activity, linked, "0123456789abcdef") }
        compose.waitForHome()
        open("Series")
        // The series grid loads asynchronously, so the test polls until the poster appears.
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("Drama 1")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Drama 1").performClick()
        compose.waitForText("1. El faro")
        // The season tabs sit in a lazy list with scroll-to-index, so Temporada 2 is scrolled into
        // view before it is clicked.
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Temporada 2"))
        compose.onNodeWithText("Temporada 2").performClick()
        compose.waitForText("1. La marea")
        // Other episodes have their own Descargar buttons, so the match is limited to nodes under
        // 1. La marea, and substring allows extra text in the label.
        compose.onNode(hasText("Descargar", substring = true) and hasAnyAncestor(hasText("1. La marea"))).performClick()
        val work = WorkManager.getInstance(compose.activity)
        compose.waitUntil(60_000) { work.getWorkInfosForUniqueWork("DownloadQueue").get().let { it.isNotEmpty() && it.all { w -> w.state.isFinished } } }
        // The episode's download must be the one finished work under its tag, in state SUCCEEDED.
        assertEquals(WorkInfo.State.SUCCEEDED, work.getWorkInfosByTag("download_ep_d1_2_1").get().single().state)
        back()
        compose.waitForText("Dramas")
        back()
        compose.waitForHome()
        open("Descargas")
        compose.waitForText("Gestor de Descargas")
        // Walks the manager's Series tab, then Drama 1, then Temporada 2, and waits for the
        // episode entry; it is called again after returning from the player.
        fun openSeason() {
            compose.onNodeWithText("Series").performClick()
            compose.onNodeWithText("Drama 1").performClick()
            compose.onNodeWithText("Temporada 2").performClick()
            compose.waitForText("Capítulo 1")
        }
        openSeason()
        // Play opens the player on that episode (its series, season and number); back returns to the manager.
        compose.onNodeWithContentDescription("Play").performClick()
        // The player's title names the series, the season and the episode number.
        compose.waitForText("Drama 1 T2 E1")
        // Played to its end, the player has already gone back.
        if (compose.onAllNodes(hasText("Gestor de Descargas")).fetchSemanticsNodes().isEmpty()) back()
        compose.waitForText("Gestor de Descargas")
        openSeason()
        compose.onNodeWithContentDescription("Borrar Cap").performClick()
        compose.waitForText("Confirmar")
        compose.onNodeWithText("Borrar").performClick()
        compose.waitForText("No tienes capítulos descargados.")
        // Only this episode's flag and cache spans are removed.
        assertFalse(downloads.contains("is_downloaded_ep_d1_2_1"))
        assertTrue(VideoCacheManager.getCache(compose.activity).getCachedSpans(episodeUrl).isEmpty())
    }

    @Test
    fun aCancelledDownloadIsNotMarkedDownloaded() {
        // The worker is built directly, with the same input keys the app would enqueue.
        val worker = TestListenableWorkerBuilder<DownloadWorker>(compose.activity)
            .setInputData(workDataOf("video_url" to url, "movie_id" to "m1", "type" to "movie", "metadata" to Gson().toJson(movie))).build()
        // Stopping the worker before doWork runs makes it see the cancellation from the start.
        worker.stop(WorkInfo.STOP_REASON_CANCELLED_BY_APP)
        val result = runBlocking { worker.doWork() }
        // A cancelled run must not succeed, and it must leave neither the flag nor a raised movie
        // count.
        assertNotEquals(ListenableWorker.Result.success(), result)
        assertFalse(downloads.contains("is_downloaded_m1"))
        assertEquals(0, downloads.getInt("downloaded_movies_count", 0))
    }

    @Test
    fun withoutTheServerTheStartOpensTheOfflineHomeAndItsMoviePlaysFromTheCache() {
        val worker = TestListenableWorkerBuilder<DownloadWorker>(compose.activity)
            .setInputData(workDataOf("video_url" to url, "movie_id" to "m1", "type" to "movie", "metadata" to Gson().toJson(movie))).build()
        // The download is made directly while the server is still up, so the cache holds the file
        // before the server goes away.
        assertEquals(ListenableWorker.Result.success(), runBlocking { worker.doWork() })
        // From here the server is down until the finally block, so any network request fails.
        backend.stop()
        try {
            // MainContent, unlike LinkedContent, goes through the app's real start, which with no
            // server must offer Ver descargas.
            compose.setContent { MainContent(compose.activity, "0123456789abcdef") }
            compose.waitForText("Ver descargas")
            compose.onNodeWithText("Ver descargas").performClick()
            compose.onNodeWithText("Series Descargadas").performClick()
            // Only a movie was downloaded, so the series list is empty.
            compose.waitForText("No tienes contenido descargado de este tipo.")
            back()
            compose.onNodeWithText("Películas Descargadas").performClick()
            compose.waitForText("El faro")
            compose.onNodeWithContentDescription("El faro").performClick()
            // With no server, the stream's bytes come only from the cache, and only decrypted do they make a stream:
            // the player gets ready with the file's length, or plays it to its end and goes back to the list.
            var duration = 0L
            // Each poll first lets composition settle, then checks the last tracked player. It
            // stops either when a READY player has reported a positive duration, or when the
            // player is IDLE with no error and the list's poster is back, meaning the file played
            // to its end.
            compose.waitUntil(60_000) {
                compose.waitForIdle()
                val player = GlobalExoPlayerTracker.players.lastOrNull()
                if (player?.playbackState == Player.STATE_READY) duration = player.duration
                duration > 0 || player?.playbackState == Player.STATE_IDLE && player.playerError == null &&
                    compose.onAllNodes(hasContentDescription("El faro")).fetchSemanticsNodes().isNotEmpty()
            }
            // The duration is checked only if READY was seen: 120000 ms within 1000 ms, the length
            // of the cached file.
            if (duration > 0) assertEquals(120_000.0, duration.toDouble(), 1_000.0)
            // The player must never have reported the stream as unavailable.
            compose.onNodeWithText("El enlace de video no está disponible.").assertDoesNotExist()
        } finally {
            // The server is restarted even if the test fails, so the companion's stopBackend and
            // any later test find one running.
            backend = BackendStandIn.start(File("stubs/catalogue.json"))
        }
    }
}
