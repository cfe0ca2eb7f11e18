/*
 * Robolectric Compose tests of the series section reached from home. Each test sets the app's
 * content, opens the Series section or the Infantil subsection, and checks the rows served by one
 * BackendStandIn shared by the class. The backend pages the dramas' row 15 at a time, so a test
 * must keep scrolling the row until the page holding a poster has come. The TV tests, in
 * landscape, count the backend's page requests and read the position counter. The continue row is
 * built from entries written to the CW_Movies_default preferences before the content is set, so
 * each test sets the content itself, directly or through openSeries.
 */
package com.zalvatro.app

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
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

/** The series section, from behind the licence check: home opens it with the section's api. */
@RunWith(RobolectricTestRunner::class)
class SeriesScreenTest {
    companion object {
        lateinit var backend: BackendStandIn

        @BeforeClass @JvmStatic fun startBackend() { backend = BackendStandIn.start(File("stubs/catalogue.json")) }
        @AfterClass @JvmStatic fun stopBackend() = backend.stop()
    }

    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * Polls for up to 10 seconds until at least one node matches, and throws if none does by then.
     */
    private fun waitFor(matcher: SemanticsMatcher) = compose.waitUntil(10_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    private fun open(text: String) {
        // Only the scrollable container that holds the text is scrolled, since home can have more
        // than one scrollable.
        compose.onNode(hasScrollAction().and(hasAnyDescendant(hasText(text)))).performScrollToNode(hasText(text))
        compose.onNodeWithText(text).performClick()
    }

    // On a TV (landscape) home, the first click on a section selects it and the second opens it.
    private fun openSeries(clicks: Int = 1) {
        // Content is set here rather than in a setup method, so
        // continueRowHeadsWithTheLatestSeriesSaved can write its preferences first.
        compose.setContent { LinkedContent(compose.activity, linked, "0123456789abcdef") }
        compose.waitForHome()
        open("Series")
        // With clicks = 2 this sends one more click, to the clickable Series node; with the
        // default of 1 it sends none.
        repeat(clicks - 1) { compose.onNode(hasText("Series").and(hasClickAction())).performClick() }
        waitFor(hasContentDescription("Drama 1"))
    }

    private fun back() = compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }

    /**
     * Matches any node whose content description starts with "Drama ", that is, a poster of the
     * dramas' row.
     */
    private val aDrama = SemanticsMatcher("a drama's poster") { node ->
        node.config.getOrNull(SemanticsProperties.ContentDescription)?.any { it.startsWith("Drama ") } == true
    }

    // Scrolls the dramas' row to a poster, once the page that holds it has come.
    private fun scrollTo(poster: String) = compose.waitUntil(10_000) {
        // While the poster's page has not arrived, performScrollToNode throws; runCatching turns
        // that into false, so waitUntil tries again.
        runCatching {
            // The row holds drama posters but not the Dramas title, while the outer list holds
            // both; the last condition leaves the outer list out.
            compose.onNode(hasScrollAction().and(hasAnyDescendant(aDrama)).and(!hasAnyDescendant(hasText("Dramas"))))
                .performScrollToNode(hasContentDescription(poster))
        }.isSuccess
    }

    /**
     * Unclipped bounds give a poster's left edge even when the row clips part of it.
     */
    private fun left(poster: String) = compose.onNodeWithContentDescription(poster).getUnclippedBoundsInRoot().left

    @Test
    fun seriesSectionShowsTheStandInsSeriesAndPagesThem() {
        openSeries()
        compose.onNodeWithText("Dramas").assertExists()
        compose.onNodeWithText("Comedias").assertExists()
        // The first page holds some of the twenty dramas; the rest come as the row nears its end.
        scrollTo("Drama 20")
        back()
        compose.waitForHome()
    }

    @Test
    fun aSubsectionOpensItsOwnSeriesAndBackReturnsToIt() {
        compose.setContent { LinkedContent(compose.activity, linked, "0123456789abcdef") }
        compose.waitForHome()
        open("Infantil")
        // Infantil's screen offers Series infantiles, whose series are the Animada ones; the
        // Series section's Dramas row does not appear.
        compose.onNodeWithText("Series infantiles").performClick()
        waitFor(hasContentDescription("Animada 1"))
        compose.onNodeWithText("Dramas").assertDoesNotExist()
        back()
        // Back returns to the Infantil screen, recognised by its Películas infantiles entry.
        waitFor(hasText("Películas infantiles"))
    }

    @Test
    @Config(qualifiers = "+land")
    fun tvRowLoadsTheNextPageOnce() {
        // The stand-in serves the whole class, so only this test's requests are counted.
        val before = listOf(2, 3).map { backend.requestCount("/series.php?pagina=$it") }
        openSeries(clicks = 2)
        scrollTo("Drama 20")
        // Focus near the end asks for more: page 3 is empty, which ends the row's paging.
        listOf("Drama 20", "Drama 19", "Drama 20").forEach { compose.onNodeWithContentDescription(it).performClick() }
        compose.waitForIdle()
        // With 20 dramas and 15 per page, page 2 holds items 15 to 19 and page 3 starts at index
        // 30, past the end, so it is empty. Each page is asked for exactly once, although focus
        // comes near the end three times.
        assertEquals(listOf(1, 1), listOf(2, 3).mapIndexed { i, page -> backend.requestCount("/series.php?pagina=$page") - before[i] })
    }

    @Test
    @Config(qualifiers = "+land")
    fun tvCounterShowsThePositionOfTheTotal() {
        openSeries(clicks = 2)
        // The row gives the first poster its focus a moment after it shows; that goes first.
        compose.mainClock.advanceTimeBy(500)
        compose.waitForIdle()
        // On TV a click on a poster focuses it; the counter shows its position, 3, and the
        // category's total, 20, which the backend sends as total with every page.
        compose.onNodeWithContentDescription("Drama 3").performClick()
        waitFor(hasText("3"))
        compose.onNodeWithText(" / 20").assertExists()
    }

    @Test
    fun continueRowHeadsWithTheLatestSeriesSaved() {
        // Three entries with times 1000, 1001 and 1002: Serie vieja, Serie nueva and the movie,
        // which is the newest of all.
        val prefs = compose.activity.getSharedPreferences("CW_Movies_default", Context.MODE_PRIVATE).edit()
        listOf(Triple("v1", "Serie vieja", "serie"), Triple("n1", "Serie nueva", "serie"), Triple("p1", "Película vista", "movie"))
            .forEachIndexed { i, (cve, title, type) ->
                prefs.putString("movie_$cve", Gson().toJson(MovieItem(cve, title, "", "", duracion = "", anio = "", clasificacion = "", sinopsis = "")))
                    .putString("type_$cve", type).putLong("time_$cve", 1000L + i)
            }
        // commit writes synchronously, before openSeries builds the screen.
        prefs.commit()
        openSeries()
        val continueTop = compose.onNodeWithText("Continuar viendo").getUnclippedBoundsInRoot().top
        assertTrue(continueTop < compose.onNodeWithText("Dramas").getUnclippedBoundsInRoot().top)
        // The newer series comes first, left of the older one.
        assertTrue(left("Serie nueva") < left("Serie vieja"))
        // An entry of type movie stays out of the series' continue row even when it is the newest.
        compose.onNodeWithContentDescription("Película vista").assertDoesNotExist()
    }
}
