package com.zalvatro.app

import android.content.Context
import android.view.KeyEvent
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
import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlayer
import androidx.work.testing.WorkManagerTestInitHelper
import backend.BackendStandIn
import com.google.gson.Gson
import com.zalvatro.v6.network.CheckLinkResponse
import com.zalvatro.v6.network.MovieItem
import com.zalvatro.v6.network.VideoItem
import com.zalvatro.v6.ui.screens.player.GlobalExoPlayerTracker
import org.junit.AfterClass
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The player, opened from a movie's details behind the licence check. Robolectric decodes no video,
 * so the tests read what the player's code sets up: the stream, the start, the tracks, the saved progress.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerScreenTest {
    companion object {
        lateinit var backend: BackendStandIn

        @BeforeClass @JvmStatic fun startBackend() { backend = BackendStandIn.start(File("stubs/catalogue.json")) }
        @AfterClass @JvmStatic fun stopBackend() = backend.stop()
    }

    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()
    private val device = "0123456789abcdef"
    private val url = "https://v6.streaming.example/video_m1.mp4"

    /**
     * videos defaults to one mp4 at url; passing null gives the movie no link.
     */
    private fun movie(videos: List<VideoItem>? = listOf(VideoItem("mp4", url))) = MovieItem(
        cve = "m1", titulo_latino = "El faro", poster = "", fondo = "", duracion = "95", anio = "2021", clasificacion = "B",
        sinopsis = "", trailer = "https://v6.streaming.example/trailer_m1.mp4", videos = videos
    )

    /** The details watch their downloads. */
    @Before
    fun workManager() = WorkManagerTestInitHelper.initializeTestWorkManager(compose.activity)

    private fun prefs(name: String) = compose.activity.getSharedPreferences(name, Context.MODE_PRIVATE)

    private fun open(text: String) {
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(text))
        compose.onNode(hasText(text).and(hasClickAction())).performClick()
    }

    /** Home, Mi Lista, the movie's details (it is a favourite), then Reproducir: the player is the newest one made. */
    private fun play(item: MovieItem): ExoPlayer {
        // commit writes synchronously before the content is set, so Mi Lista finds the favourite
        // on its first read.
        prefs("SuperTV_FavsData_default").edit().putString("fav_m1", Gson().toJson(item)).putString("type_m1", "movie").putLong("time_m1", 1L).commit()
        prefs("SuperTV_Favs_default").edit().putBoolean("m1", true).commit()
        compose.setContent { LinkedContent(compose.activity, CheckLinkResponse(status = "success", usuario = "ana", fecha_vencimiento = "31/12/2027"), device) }
        compose.waitForHome()
        open("Mi Lista")
        compose.onNodeWithContentDescription("El faro").performClick()
        compose.waitForText("Reproducir")
        // Snapshot of the tracked players, so the one made by Reproducir can be told apart.
        val before = GlobalExoPlayerTracker.players.toList()
        compose.onNodeWithText("Reproducir").performClick()
        compose.waitForIdle()
        // The new player is the only one listed: the ones before it were stopped and let go.
        assertFalse(GlobalExoPlayerTracker.players.single() in before)
        return GlobalExoPlayerTracker.players.single()
    }

    private fun back() = compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }

    private fun key(code: Int) = compose.runOnUiThread {
        compose.activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        compose.activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
    }

    @Test
    fun playOnAMovieOpensThePlayerWithItsUrlTitleAndResumePosition() {
        // Key made of "resume_pos_", "default_" and the cve; 60_000 ms is one minute in.
        prefs("SuperTV_Prefs").edit().putLong("resume_pos_default_m1", 60_000L).commit()
        val player = play(movie())
        // Read inside runOnIdle because ExoPlayer must be accessed from its application thread.
        compose.runOnIdle {
            assertEquals(url, player.currentMediaItem!!.localConfiguration!!.uri.toString())
            assertEquals(60_000L, player.currentPosition)
        }
        compose.onNodeWithText("Reproducir").assertDoesNotExist()
        compose.onNodeWithText("El faro").assertExists()
        back()
        compose.waitForText("Reproducir")
        compose.onNodeWithText("Reproducir").performClick()
        compose.waitForIdle()
        // Playing again after back still leaves one tracked player, so the previous one was
        // dropped from the tracker.
        assertEquals(1, GlobalExoPlayerTracker.players.size)
    }

    @Test
    fun savingProgressPutsTheMovieOnTheContinueRow() {
        val player = play(movie())
        compose.mainClock.advanceTimeBy(1_000)
        key(KeyEvent.KEYCODE_DPAD_RIGHT)
        key(KeyEvent.KEYCODE_DPAD_RIGHT)
        // No resume position is saved here, so playback starts at 0. Two Right presses end at
        // 20_000, i.e. 10_000 ms per press.
        compose.runOnIdle { assertEquals(20_000L, player.currentPosition) }
        back()
        compose.waitForText("Reproducir")
        // Leaving the player saves the position and writes the movie and its type where the
        // continue row reads them.
        assertEquals(20_000L, prefs("SuperTV_Prefs").getLong("resume_pos_default_m1", 0L))
        assertEquals("El faro", Gson().fromJson(prefs("CW_Movies_default").getString("movie_m1", null), MovieItem::class.java).titulo_latino)
        assertEquals("movie", prefs("CW_Movies_default").getString("type_m1", null))
        // Back from details reaches Mi Lista ("Mis Favoritos"), then back again reaches home.
        back()
        compose.waitForText("Mis Favoritos")
        back()
        compose.waitForHome()
        open("Películas")
        compose.waitForText("Continuar viendo")
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("El faro")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun anEmptyLinkShowsTheUnavailableMessageAndIsReported() {
        play(movie(videos = null))
        compose.waitForText("El enlace de video no está disponible.")
        // reportsOf returns a JSON array; the first report's status_text carries the movie's
        // title.
        compose.waitUntil(10_000) { backend.reportsOf(device).size() > 0 }
        val report = backend.reportsOf(device)[0].asJsonObject
        assertEquals("Error de reproducción: El faro", report["status_text"].asString)
        back()
        compose.waitForText("Reproducir")
        // A playback that failed adds no continue-row entry.
        assertFalse(prefs("CW_Movies_default").contains("movie_m1"))
    }

    @Test
    fun tracksFollowThePreferences() {
        var params = play(movie()).trackSelectionParameters
        // With no preferences saved, Spanish audio is preferred and text tracks are disabled.
        assertEquals(listOf("es"), params.preferredAudioLanguages)
        assertTrue(C.TRACK_TYPE_TEXT in params.disabledTrackTypes)
        back()
        compose.waitForText("Reproducir")
        // "any" clears the preferred audio language, and enabling subtitles turns text tracks on
        // with Spanish preferred.
        prefs("SuperTV_Prefs").edit().putString("pref_audio_lang", "any").putBoolean("pref_subtitles_enabled", true).commit()
        compose.onNodeWithText("Reproducir").performClick()
        compose.waitForIdle()
        // The newest player is the last one tracked.
        params = GlobalExoPlayerTracker.players.last().trackSelectionParameters
        assertTrue(params.preferredAudioLanguages.isEmpty())
        assertFalse(C.TRACK_TYPE_TEXT in params.disabledTrackTypes)
        assertEquals(listOf("es"), params.preferredTextLanguages)
    }
}
