package com.zalvatro.app

import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyPress
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import backend.BackendStandIn
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/** Live TV from home, behind the licence check. Robolectric decodes no video: the tests read what the players are given. */
@RunWith(RobolectricTestRunner::class)
class LiveTvScreenTest {
    companion object {
        lateinit var backend: BackendStandIn

        @BeforeClass @JvmStatic fun startBackend() { backend = BackendStandIn.start(File("stubs/catalogue.json")) }
        @AfterClass @JvmStatic fun stopBackend() = backend.stop()

        const val LIVE = "https://v6.streaming.example/live/"
    }

    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()

    private fun waitFor(text: String) = compose.waitForText(text, 20_000)

    private fun openLiveTv() {
        // The caller sets the content first; this only waits for home and opens the screen.
        compose.waitForHome()
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("TV en vivo"))
        compose.onNodeWithText("TV en vivo").performClick()
        waitFor("Noticias")
    }

    private fun key(code: Int) {
        // Keys go to the focused node: the screen takes the focus once the lists close.
        compose.waitUntil(20_000) { compose.onAllNodes(isFocused()).fetchSemanticsNodes().isNotEmpty() }
        // Only ACTION_DOWN is sent.
        compose.onRoot().performKeyPress(KeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, code)))
        compose.waitForIdle()
    }

    /** The stream URL of each player on screen, in layout order. */
    private fun playerUrls(): List<String?> = players().map { it.currentMediaItem?.localConfiguration?.uri?.toString() }

    /**
     * PlayerViews without a player are skipped, unlike the walk in EventosScreenTest.
     */
    private fun players(): List<Player> {
        compose.waitForIdle()
        val found = mutableListOf<Player>()
        fun walk(v: View) {
            if (v is PlayerView) v.player?.let { found += it }
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        compose.runOnUiThread { walk(compose.activity.window.decorView) }
        return found
    }

    private fun playChannel(category: String, channel: String) {
        compose.onNodeWithText(category).performClick()
        waitFor(channel)
        compose.onNodeWithText(channel).performClick()
    }

    @Test
    fun choosingAChannelHandsItsStreamToThePlayer() {
        compose.setContent { LinkedContent(compose.activity, linked, "0123456789abcdef") }
        openLiveTv()
        compose.onNodeWithText("Deportes").assertExists()
        compose.onNodeWithText("Noticias").performClick()
        waitFor("Canal 24")
        compose.onNodeWithText("Info Directo").assertExists()
        compose.onNodeWithText("Canal 24").performClick()
        assertEquals(listOf(LIVE + "canal24.m3u8"), playerUrls())
        // The overlay comes back with a key, with what is on now and next.
        key(android.view.KeyEvent.KEYCODE_DPAD_UP)
        compose.onNodeWithText("Ahora: Noticiero").assertExists()
        compose.onNodeWithText("Después: El tiempo").assertExists()
    }

    @Test
    fun aChannelOffTheAirIsShownOffline() {
        compose.setContent { LiveTvScreen("https://v6.streaming.example/tv.php", {}) }
        waitFor("Deportes")
        playChannel("Deportes", "Canal Cerrado")
        // Its stream answers 404: two silent retries, then the channel shows offline. The player's
        // retries wait on the clock, which Robolectric moves only when told.
        compose.waitUntil(30_000) {
            // Each check moves the main looper's clock by 200 ms so that the player's retry delays
            // can pass.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
            compose.onAllNodes(hasText("Canal fuera de línea")).fetchSemanticsNodes().isNotEmpty()
        }
        // After the retries the pane still holds the same stream; it is marked offline, not
        // removed.
        assertEquals(listOf(LIVE + "cerrado.m3u8"), playerUrls())
    }

    @Test
    fun aFavouriteChannelIsListedAmongTheFavouritesAfterARestart() {
        compose.setContent { LinkedContent(compose.activity, linked, "0123456789abcdef") }
        openLiveTv()
        compose.onNodeWithText("Noticias").performClick()
        waitFor("Info Directo")
        // A long click marks the channel as a favourite.
        compose.onNodeWithText("Info Directo").performTouchInput { longClick() }
        // Leave the screen for home, then open it again: the favourites come first.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.onNodeWithText("Salir").performClick()
        openLiveTv()
        compose.onNodeWithText("Favoritos").performClick()
        waitFor("Info Directo")
        // Favoritos holds only the marked channel.
        compose.onNodeWithText("Canal 24").assertDoesNotExist()
    }

    @Test
    fun aSecondChannelSplitsTheScreenAndRemovingOneLeavesOne() {
        compose.setContent { LiveTvScreen("https://v6.streaming.example/tv.php", {}) }
        waitFor("Noticias")
        playChannel("Noticias", "Canal 24")
        // With the overlay hidden, DPAD_RIGHT opens the split screen's channel picker.
        key(android.view.KeyEvent.KEYCODE_DPAD_RIGHT)
        waitFor("Info Directo")
        compose.onNodeWithText("Info Directo").performClick()
        assertEquals(listOf(LIVE + "canal24.m3u8", LIVE + "infodirecto.m3u8"), playerUrls())
        // Only the first pane is heard.
        assertEquals(listOf(1f, 0f), players().map { it.volume })
        // DPAD_LEFT opens the menu, which removes a pane; the one left is heard.
        key(android.view.KeyEvent.KEYCODE_DPAD_LEFT)
        compose.onNodeWithText("Quitar pantalla 1").performClick()
        assertEquals(listOf(LIVE + "infodirecto.m3u8"), playerUrls())
        // With one pane left, it is the one heard.
        assertEquals(listOf(1f), players().map { it.volume })
    }
}
