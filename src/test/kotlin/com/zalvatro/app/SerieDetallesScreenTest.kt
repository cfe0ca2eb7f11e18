/*
 * Robolectric Compose tests of the series details screen. Each test builds the app's content and
 * opens the series Drama 1, from the Series section or from Mi Lista. The tests check the season
 * and episode order, the watched mark and continue point kept in shared preferences, the landscape
 * layout and the season download queue. One BackendStandIn, read from stubs/catalogue.json, serves
 * the whole class; it starts before the first test and stops after the last. Before each test,
 * setUp installs a test WorkManager whose worker factory records the input data of every worker it
 * makes, then sets the content and waits for home.
 */
package com.zalvatro.app

import android.content.Context
import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.work.Configuration
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import backend.BackendStandIn
import com.google.gson.Gson
import com.zalvatro.v6.network.MovieItem
import kotlinx.coroutines.awaitCancellation
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Series details behind the licence check, opened from the series section or the favourites; the stand-in serves the episodes. */
@RunWith(RobolectricTestRunner::class)
class SerieDetallesScreenTest {
    companion object {
        lateinit var backend: BackendStandIn

        /**
         * start throws IllegalStateException when the backend.keystore system property is unset,
         * so the test run must supply it; the HTTPS and trailer ports come from backend.port and
         * backend.http.port, and are 443 and 80 when those are unset.
         */
        @BeforeClass @JvmStatic fun startBackend() { backend = BackendStandIn.start(File("stubs/catalogue.json")) }
        @AfterClass @JvmStatic fun stopBackend() = backend.stop()
    }

    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()
    /**
     * Input data of each worker the factory created, in creation order; JUnit makes a new test
     * instance for each test method, so the list starts empty in every test.
     */
    private val started = mutableListOf<Data>()
    /**
     * Only used to seed the favourites in watchedMarkAndContinuePointStayOnReopening; its cve d1
     * gives the keys fav_d1, type_d1 and time_d1 written there.
     */
    private val serie = MovieItem(cve = "d1", titulo_latino = "Drama 1", poster = "", fondo = "", tmdb_id = "9001", duracion = "", anio = "2001", clasificacion = "B", sinopsis = "Sinopsis de Drama 1.")

    /** Downloads start in a worker that stays running, and the test sees what was started. */
    @Before
    fun setUp() {
        // Every worker the app's WorkManager asks for is built here. The request's input data is
        // recorded, and the returned worker suspends in awaitCancellation, which never returns
        // normally, so a started download neither succeeds nor fails during the test.
        val factory = object : WorkerFactory() {
            override fun createWorker(appContext: Context, workerClassName: String, workerParameters: WorkerParameters): ListenableWorker {
                started += workerParameters.inputData
                return object : CoroutineWorker(appContext, workerParameters) { override suspend fun doWork(): Result = awaitCancellation() }
            }
        }
        // Installed before setContent, so WorkManager.getInstance called afterwards returns this
        // test instance; SynchronousExecutor runs WorkManager's own tasks on the calling thread
        // instead of a background pool.
        WorkManagerTestInitHelper.initializeTestWorkManager(compose.activity, Configuration.Builder().setExecutor(SynchronousExecutor()).setWorkerFactory(factory).build())
        compose.setContent { LinkedContent(compose.activity, linked, "0123456789abcdef") }
        compose.waitForHome()
    }

    private fun openSection(name: String) {
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(name))
        compose.onNodeWithText(name).performClick()
    }

    private fun openSerie() {
        // The poster comes only after the section's catalogue has arrived from the backend, hence
        // the wait of up to 10 seconds rather than a single lookup.
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("Drama 1")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Drama 1").performClick()
        // The first episode's title shows once season 1's episodes have loaded, so callers can
        // look for episodes right after this.
        compose.waitForText("1. El faro")
    }

    private fun top(text: String): Float {
        // Off-screen items of a lazy list are not composed, so the list is scrolled to the item
        // before its node is fetched; the result is the item's top edge in root coordinates,
        // larger further down.
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text))
        return compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top
    }

    /**
     * The back dispatcher is driven on the UI thread.
     */
    private fun back() = compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }

    @Test
    fun seasonsAndEpisodesInNumberOrderAndSeasonTwoShowsItsOwn() {
        openSection("Series")
        openSerie()
        val season1 = compose.onNodeWithText("Temporada 1").fetchSemanticsNode().boundsInRoot
        val season2 = compose.onNodeWithText("Temporada 2").fetchSemanticsNode().boundsInRoot
        // Seasons sit in a row: Temporada 1 starts left of Temporada 2.
        assertTrue(season1.left < season2.left)
        // The stand-in lists season 2 first and season 1 as 10, 2, 1.
        assertTrue(top("1. El faro") < top("2. La tormenta"))
        // As text, "10" sorts before "2", so the order 1, 2, 10 shows that episode numbers are
        // compared as numbers.
        assertTrue(top("2. La tormenta") < top("10. El regreso"))
        // Season 2's first episode is not shown while season 1 is selected.
        compose.onNodeWithText("1. La marea").assertDoesNotExist()

        // Season 2's header may be off-screen, so the list is scrolled to it before the click.
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Temporada 2"))
        compose.onNodeWithText("Temporada 2").performClick()
        compose.waitForText("1. La marea")
        assertTrue(top("1. La marea") < top("2. Mar de fondo"))
        // Choosing season 2 replaces season 1's episodes rather than adding to them.
        compose.onNodeWithText("1. El faro").assertDoesNotExist()
        back()
        // Back from the details lands on the Series section, whose Dramas row is shown again.
        compose.waitForText("Dramas")
    }

    @Test
    fun watchedMarkAndContinuePointStayOnReopening() {
        // Seeds one favourite series, d1, stored as MovieItem JSON with its type and a time of
        // 1000; apply updates the in-memory preferences at once, so the app reads them in this
        // process.
        compose.activity.getSharedPreferences("SuperTV_FavsData_default", Context.MODE_PRIVATE).edit()
            .putString("fav_d1", Gson().toJson(serie)).putString("type_d1", "serie").putLong("time_d1", 1000).apply()
        openSection("Mi Lista")
        openSerie()
        // Nothing has been played yet, so no continue button shows.
        compose.onNodeWithText("Continuar", substring = true).assertDoesNotExist()
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("1. El faro"))
        // The first matching button in tree order is pressed, so only one episode gets its mark;
        // the last assertion checks it after reopening.
        compose.onAllNodesWithText("Marcar como visto")[0].performClick()
        compose.onNodeWithText("✓ Visto").assertExists()
        // An episode opens the player and becomes the series' continue point; back returns to the details.
        compose.onNodeWithText("2. La tormenta", useUnmergedTree = true).performClick()
        // The player counts as open once the details' episode list is gone.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("1. El faro")).fetchSemanticsNodes().isEmpty() }
        compose.mainClock.advanceTimeBy(1_000)
        compose.runOnUiThread { for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) compose.activity.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_DPAD_RIGHT)) }
        back()
        // T1 E2 names season 1, episode 2, the episode that was opened.
        compose.waitForText("Continuar T1 E2")
        // What was seen of it puts the series, not the episode, on the series' continue row.
        val rows = compose.activity.getSharedPreferences("CW_Movies_default", Context.MODE_PRIVATE)
        assertEquals("Drama 1", Gson().fromJson(rows.getString("movie_d1", null), MovieItem::class.java).titulo_latino)
        assertEquals("serie", rows.getString("type_d1", null))
        // Per-episode keys take the form ep_<cve>_<season>_<episode>, as in the download test, so
        // this would be episode 2 of season 1; only the series entry, movie_d1, is written.
        assertFalse(rows.contains("movie_ep_d1_1_2"))
        back()
        // A second back leaves the details for Mi Lista, whose Mis Favoritos heading shows.
        compose.waitForText("Mis Favoritos")
        openSerie()
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Continuar T1 E2"))
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("1. El faro"))
        // Exactly one watched mark survives closing and reopening the details.
        assertEquals(1, compose.onAllNodesWithText("✓ Visto").fetchSemanticsNodes().size)
    }

    @Test
    @Config(qualifiers = "+land")
    fun tvShowsTheSeasonsBesideTheEpisodesOfTheChosenOne() {
        // On a TV home the first click on a section selects it, the second opens it.
        openSection("Series")
        // The second click goes to the clickable Series node, not to any other node with that
        // text.
        compose.onNode(hasText("Series").and(hasClickAction())).performClick()
        openSerie()
        // Of the lists that scroll to an index, the one holding Reproducir is the details list;
        // scrolling it to Temporada 2 brings the seasons into view.
        compose.onNode(hasScrollToIndexAction().and(hasAnyDescendant(hasText("Reproducir")))).performScrollToNode(hasText("Temporada 2"))
        val season = compose.onNodeWithText("Temporada 1").fetchSemanticsNode().boundsInRoot
        // Side by side: the season column ends at or before the left edge of the first episode.
        assertTrue(season.right <= compose.onNodeWithText("1. El faro").fetchSemanticsNode().boundsInRoot.left)
        compose.onNodeWithText("Temporada 2").performClick()
        compose.waitForText("2. Mar de fondo")
        // Episode 10 belongs to season 1, so it leaves once season 2 is chosen.
        compose.onNodeWithText("10. El regreso").assertDoesNotExist()
    }

    @Test
    fun seasonDownloadQueuesEachEpisodeOnce() {
        openSection("Series")
        openSerie()
        // Season 1's episodes as download keys, ep_<cve>_<season>_<episode>; each download's work
        // is tagged download_<key>.
        val keys = listOf("ep_d1_1_1", "ep_d1_1_2", "ep_d1_1_10")
        // Counts, per key, the work requests WorkManager holds under that tag; get() waits for the
        // query's result.
        fun queued() = keys.map { WorkManager.getInstance(compose.activity).getWorkInfosByTag("download_$it").get().size }
        compose.onNodeWithText("Descargar temporada").performClick()
        compose.waitForIdle()
        // Each of the three episodes is queued once.
        assertEquals(listOf(1, 1, 1), queued())
        // The queue runs one download at a time: the first episode's.
        assertEquals("ep_d1_1_1", started.single().getString("movie_id"))
        assertEquals("https://v6.streaming.example/videos/d1_1_1.mp4", started.single().getString("video_url"))
        assertEquals("serie", started.single().getString("type"))
        compose.onNodeWithText("Descargar temporada").performClick()
        compose.waitForIdle()
        // Pressing again adds no work: every tag still counts one, and the toast says the season
        // is already downloaded or queued.
        assertEquals(listOf(1, 1, 1), queued())
        assertEquals("Temporada 1 ya está descargada o en cola.", ShadowToast.getTextOfLatestToast())
    }
}
