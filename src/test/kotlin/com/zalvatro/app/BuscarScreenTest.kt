/*
 * Drives the search screen through the real home inside LinkedContent, against a BackendStandIn
 * that the companion starts once from the sample catalogue and stops after the last test. Each
 * test first calls openSearch, which waits for home to settle, scrolls to the Buscar section and
 * clicks it. Queries then go in either through the on-screen keyboard's clickable keys or straight
 * into the text field. Results are awaited with waitForText before anything is asserted, and back
 * presses go through the activity's dispatcher.
 */
package com.zalvatro.app

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.work.testing.WorkManagerTestInitHelper
import backend.BackendStandIn
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/** Search, opened from home behind the licence check: the stand-in finds its catalogue's titles. */
@RunWith(RobolectricTestRunner::class)
class BuscarScreenTest {
    companion object {
        lateinit var backend: BackendStandIn

        /**
         * All tests in the class share this one server and its catalogue; touching the lateinit
         * backend before this runs would throw.
         */
        @BeforeClass @JvmStatic fun startBackend() { backend = BackendStandIn.start(File("stubs/catalogue.json")) }
        @AfterClass @JvmStatic fun stopBackend() = backend.stop()
    }

    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * The press is posted on the UI thread, so screens receive it through the same dispatcher
     * callbacks as a system back.
     */
    private fun back() = compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }

    /** On a TV (landscape) the first click on a section selects it and the second opens it. */
    private fun openSearch(clicks: Int = 1) {
        compose.setContent { LinkedContent(compose.activity, linked, "0123456789abcdef") }
        compose.waitForHome()
        // A section that is off screen in the scrolling list may not be composed, so it is
        // scrolled into view before it is looked up.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Buscar"))
        // Matching the text together with a click action picks the clickable section rather than a
        // bare label; with clicks = 2 the first click selects and the second opens.
        repeat(clicks) { compose.onNode(hasText("Buscar").and(hasClickAction())).performClick() }
    }

    @Test
    @Config(qualifiers = "+land")
    fun typingATitleOnTheKeyboardShowsTheMatchingTitles() {
        openSearch(clicks = 2)
        // ESPACIO types the space, so the keys spell ACCION 2; the result Acción 2 must still be
        // found despite the accent and the different case.
        for (key in listOf("A", "C", "C", "I", "O", "N", "ESPACIO", "2")) compose.onNode(hasText(key).and(hasClickAction())).performClick()
        compose.waitForText("Acción 2")
        compose.onNodeWithText("ACCION 2").assertExists()
        // The trailing 2 narrows the results, so Acción 1 must be gone.
        compose.onNodeWithText("Acción 1").assertDoesNotExist()
        // After BORRAR the query no longer ends in 2, and Acción 1 showing again proves the
        // results widen back.
        compose.onNode(hasText("BORRAR").and(hasClickAction())).performClick()
        compose.waitForText("Acción 1")
    }

    @Test
    fun aQueryWithNoMatchShowsNoneAndSaysSo() {
        openSearch()
        compose.onNode(hasSetTextAction()).performTextInput("acción")
        // A matching query first fills the results, so the later absence of Acción 1 is a change
        // and not a list that never loaded.
        compose.waitForText("Acción 1")
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNode(hasSetTextAction()).performTextInput("zzz")
        // The no-match message quotes the query exactly as it was typed.
        compose.waitForText("No se encontraron resultados para \"zzz\"")
        compose.onNodeWithText("Acción 1").assertDoesNotExist()
    }

    @Test
    fun aMovieOrSeriesResultOpensItsDetailsAndBackReturnsToSearch() {
        // WorkManager's test instance is set up before this test opens any details screen; the
        // other tests here never open details.
        WorkManagerTestInitHelper.initializeTestWorkManager(compose.activity)
        openSearch()
        compose.onNode(hasSetTextAction()).performTextInput("acción 3")
        compose.waitForText("Acción 3")
        compose.onNodeWithText("Acción 3").performClick()
        compose.waitForText("Sinopsis de Acción 3.")
        compose.onNodeWithText("Agregar a favoritos").assertExists()
        back()
        // Waiting for the search field's hint shows that back returned to search, not to home.
        compose.waitForText("Buscar películas y series")
        // A series result opens the series' details.
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNode(hasSetTextAction()).performTextInput("comedia 2")
        compose.waitForText("Comedia 2")
        compose.onNodeWithText("Comedia 2").performClick()
        // The series from the catalogue has no episodes, so its details show this message instead
        // of an episode list.
        compose.waitForText("No hay episodios disponibles")
        back()
        compose.waitForText("Buscar películas y series")
        back()
        // The last back leaves search for home, and waitForHome lets home settle before the test
        // ends.
        compose.waitForHome()
    }
}
