package com.zalvatro.app

import androidx.activity.ComponentActivity
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import backend.BackendStandIn
import com.google.gson.Gson
import com.zalvatro.v6.network.MovieItem
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/** Movies, opened from home behind the licence check; the stand-in pages each category 15 at a time. */
@RunWith(RobolectricTestRunner::class)
class MoviesScreenTest {
    companion object {
        lateinit var backend: BackendStandIn

        @BeforeClass @JvmStatic fun startBackend() { backend = BackendStandIn.start(File("stubs/catalogue.json")) }
        @AfterClass @JvmStatic fun stopBackend() = backend.stop()
    }

    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()

    private fun waitForMovie(title: String) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription(title)).fetchSemanticsNodes().isNotEmpty() }

    private fun openFromHome(text: String) {
        compose.setContent { LinkedContent(compose.activity, linked, "0123456789abcdef") }
        compose.waitForHome()
        open(text)
    }

    private fun open(text: String) {
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(text))
        compose.onNode(hasText(text).and(hasClickAction())).performClick()
    }

    private fun back() = compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }

    /**
     * Requiring a horizontal scroll range keeps the vertical list, which also contains the card,
     * from matching; onNode fails if more than one node matches.
     */
    private fun rowOf(title: String): SemanticsNodeInteraction = compose.onNode(
        SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange).and(hasScrollAction())
            .and(hasAnyDescendant(hasContentDescription(title)))
    )

    /**
     * A smaller left edge means the card comes earlier in its row.
     */
    private fun left(title: String) = compose.onNodeWithContentDescription(title).fetchSemanticsNode().boundsInRoot.left

    /**
     * Writes the JSON movie and its time under the keys the continue row reads. commit writes
     * synchronously, so the data is in place before the screen opens. Mode 0 is MODE_PRIVATE.
     */
    private fun saveWatched(cve: String, title: String, time: Long) {
        val movie = MovieItem(cve, title, "", "", duracion = "90", anio = "2020", clasificacion = "B", sinopsis = "")
        compose.activity.getSharedPreferences("CW_Movies_default", 0).edit()
            .putString("movie_$cve", Gson().toJson(movie)).putLong("time_$cve", time).commit()
    }

    /** Scrolls the first category near its end: its second page is asked for once and shown. */
    private fun pageThroughEstrenos() {
        waitForMovie("Estreno 1")
        val asked = backend.requestCount("/peliculas.php?pagina=2")
        // Index 14 is the 15th card, the last one of the first page. Reaching it must bring in
        // "Estreno 16" from page 2.
        rowOf("Estreno 1").performScrollToIndex(14)
        waitForMovie("Estreno 16")
        // The row is found by "Estreno 15", a card in view after the first scroll. Index 19 then
        // shows "Estreno 20".
        rowOf("Estreno 15").performScrollToIndex(19)
        waitForMovie("Estreno 20")
        // Lets any second request go out before counting. Exactly one more request and a single
        // "Estreno 20" show the page was loaded and added once.
        compose.waitForIdle()
        assertEquals(asked + 1, backend.requestCount("/peliculas.php?pagina=2"))
        assertEquals(1, compose.onAllNodes(hasContentDescription("Estreno 20")).fetchSemanticsNodes().size)
    }

    @Test
    fun categoriesShowAndBackReturnsWhereTheScreenWasOpened() {
        openFromHome("Películas")
        compose.waitForText("Estrenos")
        compose.onNodeWithText("Acción").assertExists()
        waitForMovie("Estreno 1")
        // With nothing saved, the continue row is absent.
        compose.onNodeWithText("Continuar viendo").assertDoesNotExist()
        back()
        compose.waitForHome()

        // Opening Infantil and then its movies, back must return to the Infantil screen ("Series
        // infantiles"), not home.
        open("Infantil")
        compose.onNodeWithText("Películas infantiles").performClick()
        compose.waitForText("Animación")
        waitForMovie("Animación 1")
        back()
        compose.waitForText("Series infantiles")
    }

    @Test
    fun phoneRowLoadsItsNextPageOnceNearItsEnd() {
        openFromHome("Películas")
        pageThroughEstrenos()
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    @Config(qualifiers = "+land")
    fun tvShowsOneCategoryAtATimeAndPagesIt() {
        openFromHome("Películas")
        compose.waitForText("Estrenos")
        // The next category peeks below the active one; Down on a card makes it the active one.
        waitForMovie("Acción 1")
        pageThroughEstrenos()
        compose.onNodeWithContentDescription("Estreno 20").performClick()
        // After the Down key, the test waits until the "Estrenos" heading is gone and "Acción"
        // shows.
        compose.onNodeWithContentDescription("Estreno 20").performKeyInput { pressKey(Key.DirectionDown) }
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Estrenos")).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Acción").assertExists()
    }

    @Test
    fun theLatestSavedMovieHeadsTheContinueRow() {
        // Time 2000 is later than 1000, so "Vista ayer" must come first, further left.
        saveWatched("901", "Vista hace una semana", 1_000L)
        saveWatched("902", "Vista ayer", 2_000L)
        openFromHome("Películas")
        compose.waitForText("Continuar viendo")
        waitForMovie("Vista ayer")
        assertTrue(left("Vista ayer") < left("Vista hace una semana"))
        // The continue row comes before the server's categories.
        assertTrue(compose.onNodeWithText("Continuar viendo").fetchSemanticsNode().boundsInRoot.top <
            compose.onNodeWithText("Estrenos").fetchSemanticsNode().boundsInRoot.top)
    }

    @Test
    fun anAdultSectionHasNoContinueRow() {
        saveWatched("902", "Vista ayer", 2_000L)
        // The adult section asks for digits in a dialog. Matching only nodes under a dialog keeps
        // the clicks off the same digits elsewhere on screen.
        openFromHome("Adultos")
        "1234".forEach { compose.onNode(hasText(it.toString()).and(hasAnyAncestor(isDialog()))).performClick() }
        compose.waitForText("Solo adultos")
        waitForMovie("Adulto 1")
        compose.onNodeWithText("Continuar viendo").assertDoesNotExist()
        compose.onNodeWithContentDescription("Vista ayer").assertDoesNotExist()
    }
}
