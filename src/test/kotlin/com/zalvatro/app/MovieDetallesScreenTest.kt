/*
 * Checks movie details reached from the movies screen and from Mi Lista, favourites kept in shared
 * preferences, and starting a download through WorkManager. Before each test, WorkManager is set
 * up with a synchronous executor and a factory that records each worker class and input it is
 * asked to create, then returns a worker that suspends until cancelled, so enqueued work stays
 * running. favourite writes a movie straight into the two preference files Mi Lista reads.
 * openFromHome sets the linked content, waits for home and opens an entry. back goes through the
 * activity's back dispatcher on the UI thread.
 */
package com.zalvatro.app

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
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
import com.zalvatro.v6.network.VideoItem
import kotlinx.coroutines.awaitCancellation
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Movie details and favourites, from behind the licence check. */
@RunWith(RobolectricTestRunner::class)
class MovieDetallesScreenTest {
    companion object {
        lateinit var backend: BackendStandIn

        @BeforeClass @JvmStatic fun startBackend() { backend = BackendStandIn.start(File("stubs/catalogue.json")) }
        @AfterClass @JvmStatic fun stopBackend() = backend.stop()
    }

    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()
    /**
     * Filled by the worker factory in creation order. JUnit makes a new instance per test, so each
     * test starts with it empty.
     */
    private val started = mutableListOf<Pair<String, Data>>()

    /**
     * The sinopsis holds HTML entities and tags, which
     * downloadEnqueuesTheWorkerOnceWithTheMoviesUrlAndId expects shown as plain text. Its URLs are
     * built from cve: "m1" gives ".../video_m1.mp4" as the single mp4 video.
     */
    private fun movie(cve: String, title: String) = MovieItem(
        cve = cve, titulo_latino = title, poster = "", fondo = "", rating = "7.5", duracion = "95", anio = "2021",
        clasificacion = "B", sinopsis = "Una &quot;aventura&quot; en el <b>mar</b>.", trailer = "https://v6.streaming.example/trailer_$cve.mp4",
        videos = listOf(VideoItem("mp4", "https://v6.streaming.example/video_$cve.mp4"))
    )

    /** Downloads start in a worker that stays running, and the test sees what was started. */
    @Before
    fun workManager() {
        val factory = object : WorkerFactory() {
            override fun createWorker(appContext: Context, workerClassName: String, workerParameters: WorkerParameters): ListenableWorker {
                started += workerClassName to workerParameters.inputData
                // awaitCancellation never returns normally, so the work stays running; the second
                // download click in the last test depends on that.
                return object : CoroutineWorker(appContext, workerParameters) { override suspend fun doWork(): Result = awaitCancellation() }
            }
        }
        // The synchronous executor runs WorkManager's internal tasks at once, so the factory has
        // been called by the time the test checks started after waitForIdle.
        WorkManagerTestInitHelper.initializeTestWorkManager(compose.activity, Configuration.Builder().setExecutor(SynchronousExecutor()).setWorkerFactory(factory).build())
    }

    /**
     * Per cve, the data file holds three keys: the item as JSON, its type "movie" and a time that
     * orders Mi Lista. The other file holds a true flag keyed by cve. apply updates the in-memory
     * preferences at once, so screens opened later in the same process read them.
     */
    private fun favourite(item: MovieItem, time: Long) {
        compose.activity.getSharedPreferences("SuperTV_FavsData_default", Context.MODE_PRIVATE).edit()
            .putString("fav_${item.cve}", Gson().toJson(item)).putString("type_${item.cve}", "movie").putLong("time_${item.cve}", time).apply()
        compose.activity.getSharedPreferences("SuperTV_Favs_default", Context.MODE_PRIVATE).edit().putBoolean(item.cve, true).apply()
    }

    /**
     * Cards are found by content description, which carries the movie's title.
     */
    private fun waitForMovie(title: String) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription(title)).fetchSemanticsNodes().isNotEmpty() }

    /** Home's two requests are answered before the test leaves it: a late answer would recompose off the main thread. */
    private fun openFromHome(text: String) {
        compose.setContent { LinkedContent(compose.activity, linked, "0123456789abcdef") }
        compose.waitForHome()
        open(text)
    }

    /**
     * Scrolls home's list first, since the entry may be off screen. Only a node with both the text
     * and a click action is clicked, so a plain label with the same text is never chosen.
     */
    private fun open(text: String) {
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(text))
        compose.onNode(hasText(text).and(hasClickAction())).performClick()
    }

    private fun openMylist() = openFromHome("Mi Lista")

    private fun back() = compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }

    @Test
    fun aMovieClickedInMoviesScreenOpensItsDetails() {
        openFromHome("Películas")
        waitForMovie("Acción 2")
        compose.onNodeWithContentDescription("Acción 2").performClick()
        // The details are ready once the favourite button shows; this movie is not yet a
        // favourite, hence "Agregar".
        compose.waitForText("Agregar a favoritos")
        compose.onNodeWithText("Acción 2").assertExists()
        compose.onNodeWithText("2023").assertExists()
        compose.onNodeWithText("1h 35m").assertExists()
        compose.onNodeWithText("Sinopsis de Acción 2.").assertExists()
        back()
        compose.waitForText("Estrenos")
    }

    @Test
    fun favouritingAddsItToMylistAndUnfavouritingRemovesIt() {
        openFromHome("Películas")
        waitForMovie("Acción 1")
        compose.onNodeWithContentDescription("Acción 1").performClick()
        compose.waitForText("Agregar a favoritos")
        compose.onNodeWithText("Agregar a favoritos").performClick()
        // The button's label flips at once after the click.
        compose.onNodeWithText("Quitar de favoritos").assertExists()
        back()
        compose.waitForText("Estrenos")
        // The first back leaves the details for the movies screen, and this one leaves that screen
        // for home.
        back()
        compose.waitForHome()
        open("Mi Lista")
        waitForMovie("Acción 1")
        // From the list, the favourite opens its details, and back returns to the list.
        compose.onNodeWithContentDescription("Acción 1").performClick()
        compose.waitForText("Quitar de favoritos")
        compose.onNodeWithText("Quitar de favoritos").performClick()
        // Once the only favourite is removed, returning to Mi Lista must show the empty
        // placeholder, so the list is read again on return.
        back()
        compose.waitForText("Aún no has agregado nada a tus favoritos.")
    }

    @Test
    fun twoFavouritesListNewestFirst() {
        // Time 2000 is later than 1000, so "La isla" is the newer favourite and must sit to the
        // left.
        favourite(movie("m1", "El faro"), 1000)
        favourite(movie("m2", "La isla"), 2000)
        openMylist()
        compose.waitForText("Mis Favoritos")
        val newer = compose.onNodeWithContentDescription("La isla").fetchSemanticsNode().boundsInRoot
        val older = compose.onNodeWithContentDescription("El faro").fetchSemanticsNode().boundsInRoot
        assertTrue(newer.left < older.left)
    }

    @Test
    fun downloadEnqueuesTheWorkerOnceWithTheMoviesUrlAndId() {
        favourite(movie("m1", "El faro"), 1000)
        openMylist()
        compose.onNodeWithContentDescription("El faro").performClick()
        compose.waitForText("Descargar")
        compose.onNodeWithText("Una \"aventura\" en el mar.").assertExists()
        compose.onNodeWithText("★ 7.5").assertExists()
        compose.onNodeWithText("Descargar").performClick()
        compose.waitForIdle()
        // One click creates exactly one worker, of class DownloadWorker, whose input carries the
        // video URL from movie() and the cve as movie_id.
        assertEquals(1, started.size)
        assertEquals(DownloadWorker::class.java.name, started[0].first)
        assertEquals("https://v6.streaming.example/video_m1.mp4", started[0].second.getString("video_url"))
        assertEquals("m1", started[0].second.getString("movie_id"))
        // Opened again, the details see the running work and refuse a second one.
        back()
        compose.onNodeWithContentDescription("El faro").performClick()
        compose.waitForText("Descargar")
        compose.onNodeWithText("Descargar").performClick()
        compose.waitForIdle()
        // The work is tagged "download_" plus the cve. After the second click one tagged work
        // still exists, and the toast names the refusal.
        assertEquals(1, WorkManager.getInstance(compose.activity).getWorkInfosByTag("download_m1").get().size)
        assertEquals("La descarga ya está en progreso o en cola.", ShadowToast.getTextOfLatestToast())
    }
}
