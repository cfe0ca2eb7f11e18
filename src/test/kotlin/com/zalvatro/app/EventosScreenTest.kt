/*
 * Covers the events screen: its categories, which stream each player gets, the landscape layout
 * with four slots and D-pad moves, ErrorAwarePlayerListener's retry loop, and the exit prompt.
 * Because no video is decoded, playerUrls walks the activity's view tree on the UI thread and
 * collects each PlayerView's current media URI. Assertions therefore compare lists of stream URLs
 * in layout order. Tests reach the screen either through home with openEventos, or by composing
 * EventosScreen directly with its URL.
 */
package com.zalvatro.app

import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performKeyPress
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.media3.common.PlaybackException
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import backend.BackendStandIn
import com.zalvatro.v6.ErrorAwarePlayerListener
import com.zalvatro.v6.network.LiveTvChannel
import kotlinx.coroutines.job
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.advanceUntilIdle
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/** Events from home, behind the licence check. Robolectric decodes no video: the tests read what the players are given. */
@RunWith(RobolectricTestRunner::class)
class EventosScreenTest {
    companion object {
        lateinit var backend: BackendStandIn

        @BeforeClass @JvmStatic fun startBackend() { backend = BackendStandIn.start(File("stubs/catalogue.json")) }
        @AfterClass @JvmStatic fun stopBackend() = backend.stop()

        /**
         * Every expected stream is this prefix joined to a file name such as final.m3u8.
         */
        const val LIVE = "https://v6.streaming.example/live/"
    }

    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * Events use a longer 20 s limit than waitForText's default of 10 s.
     */
    private fun waitFor(text: String) = compose.waitForText(text, 20_000)

    private fun openEventos() {
        compose.setContent { LinkedContent(compose.activity, linked, "0123456789abcdef") }
        compose.waitForHome()
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Eventos"))
        compose.onNodeWithText("Eventos").performClick()
        // An event's name showing means the events list has loaded.
        waitFor("Final de Copa")
    }

    /** The stream URL of each player on screen, in layout order. */
    private fun playerUrls(): List<String?> {
        compose.waitForIdle()
        val found = mutableListOf<String?>()
        fun walk(v: View) {
            // A PlayerView with no player or no media item still adds a null entry, so it counts
            // in the list.
            if (v is PlayerView) found += v.player?.currentMediaItem?.localConfiguration?.uri?.toString()
            // The walk is depth first in child order, which gives the players in layout order.
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        // The views are walked on the UI thread, where they are created and changed.
        compose.runOnUiThread { walk(compose.activity.window.decorView) }
        return found
    }

    @Test
    fun theEventsShowByCategoryAndOnAnUprightPhoneTheChosenOnePlaysInTheFirstSlot() {
        openEventos()
        compose.onNodeWithText("Fútbol").assertExists()
        compose.onNodeWithText("Clásico").assertExists()
        compose.onNodeWithText("Boxeo").assertExists()
        compose.onNodeWithText("Velada Estelar").assertExists()
        compose.onNodeWithText("Clásico").performClick()
        // On an upright phone there is one player, and choosing another event replaces its stream
        // instead of adding a second player.
        assertEquals(listOf(LIVE + "clasico.m3u8"), playerUrls())
        compose.onNodeWithText("Velada Estelar").performClick()
        assertEquals(listOf(LIVE + "velada.m3u8"), playerUrls())
    }

    @Test
    @Config(qualifiers = "+land")
    fun theFourPlayerLayoutShowsFourSlotsAndAnEventPlaysInTheActiveOne() {
        // EventosScreen is composed alone with an empty back action, with no home behind it.
        compose.setContent { EventosScreen("https://v6.streaming.example/eventos.php", {}) }
        waitFor("Final de Copa")
        compose.onNodeWithText("Final de Copa").performClick()
        assertEquals(listOf(LIVE + "final.m3u8"), playerUrls())
        // The small tab opens the side menu "Multipantalla" with its layouts.
        compose.onNodeWithText("Toca aquí").performClick()
        compose.onNodeWithText("4 pantallas").performClick()
        // Slots 2 to 4 show their prompts while slot 1 already plays.
        for (slot in 2..4) compose.onNodeWithText("Pantalla $slot: elige un evento").assertExists()
        // A tap makes the second slot the active one, and the event chosen next plays there.
        compose.onNodeWithText("Pantalla 2: elige un evento").performClick()
        compose.onNodeWithText("Clásico").performClick()
        // The new player follows the first in layout order, and slot 2's prompt is gone while slot
        // 3's remains.
        assertEquals(listOf(LIVE + "final.m3u8", LIVE + "clasico.m3u8"), playerUrls())
        compose.onNodeWithText("Pantalla 2: elige un evento").assertDoesNotExist()
        compose.onNodeWithText("Pantalla 3: elige un evento").assertExists()
        // With the list gone, the D-pad moves from the second slot down to the fourth, and OK opens the list for it.
        key(android.view.KeyEvent.KEYCODE_DPAD_DOWN)
        key(android.view.KeyEvent.KEYCODE_DPAD_CENTER)
        compose.onNode(hasText("Final de Copa") and hasClickAction()).performClick()
        // A third URL appears while slot 3's prompt stays, so the D-pad move went from slot 2 to
        // slot 4.
        assertEquals(listOf(LIVE + "final.m3u8", LIVE + "clasico.m3u8", LIVE + "final.m3u8"), playerUrls())
        compose.onNodeWithText("Pantalla 3: elige un evento").assertExists()
    }

    @Test
    fun aSlotWhoseStreamKeepsFailingRetriesInOneLoopThenShowsOffline() {
        // In the TestScope the retries' delays run on virtual time, so advanceUntilIdle can skip
        // them.
        val scope = TestScope()
        // The listener writes the slot's state into this list, which starts with one null entry.
        val errors = mutableStateListOf<String?>(null)
        val player = ExoPlayer.Builder(compose.activity).build()
        val listener = ErrorAwarePlayerListener(errors, 0, false, {}, scope, mutableIntStateOf(0), mutableStateListOf<LiveTvChannel?>(null), player)
        val error = PlaybackException("", null, PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED)
        // A retry's own prepare fails again while the first loop runs.
        listener.onPlayerError(error)
        // A second error while the first loop runs must not start another loop: the scope keeps a
        // single child job and the state stays reconnecting.
        listener.onPlayerError(error)
        assertEquals("reconnecting", errors[0])
        assertEquals(1, scope.coroutineContext.job.children.count())
        scope.advanceUntilIdle()
        // Once its retries are spent without a working stream, the slot is marked offline.
        assertEquals("offline", errors[0])
        // The player is released by hand, since no screen owns it.
        player.release()
    }

    private fun key(code: Int) {
        // A key press goes to the focused node, so the test waits until something holds focus.
        compose.waitUntil(20_000) { compose.onAllNodes(isFocused()).fetchSemanticsNodes().isNotEmpty() }
        // Only ACTION_DOWN is sent; no key-up follows.
        compose.onRoot().performKeyPress(KeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, code)))
        compose.waitForIdle()
    }

    @Test
    fun backAsksBeforeLeavingForHome() {
        openEventos()
        // Back goes through the dispatcher, and the screen answers with a confirmation dialog
        // instead of leaving.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.onNodeWithText("¿Salir de Eventos?").assertExists()
        compose.onNodeWithText("Cancelar").performClick()
        compose.onNodeWithText("¿Salir de Eventos?").assertDoesNotExist()
        // Cancel keeps the events list on screen.
        compose.onNodeWithText("Final de Copa").assertExists()
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.onNodeWithText("Salir").performClick()
        // Confirming with Salir returns home, which is left settled for the next test.
        compose.waitForHome()
        compose.onNodeWithText("¿Salir de Eventos?").assertDoesNotExist()
    }
}
