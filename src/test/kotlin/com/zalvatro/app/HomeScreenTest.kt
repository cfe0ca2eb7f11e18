/*
 * Tests home reached through LinkedContent with the shared linked answer, plus HomeScreen composed
 * alone for the PIN-protected section. Helpers scroll to a section before clicking it, press PIN
 * digits only inside the dialog, and send back through the activity's dispatcher. A test that
 * leaves home waits for home to be idle again before it ends.
 */
package com.zalvatro.app

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import backend.BackendStandIn
import com.zalvatro.v6.network.SectionItem
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** From behind the licence check: the test hands the app's linked content an answer that it builds. */
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    companion object {
        lateinit var backend: BackendStandIn

        /**
         * One server is shared by the class and answers home's requests for sections and messages.
         */
        @BeforeClass @JvmStatic fun startBackend() { backend = BackendStandIn.start(File("stubs/catalogue.json")) }
        @AfterClass @JvmStatic fun stopBackend() = backend.stop()
    }

    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()

    private fun showLinkedContent() {
        compose.setContent { LinkedContent(compose.activity, linked, "0123456789abcdef") }
        compose.waitForHome()
    }

    /**
     * The section is scrolled into view first, since an off-screen item in the list may not be
     * composed.
     */
    private fun open(text: String) {
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(text))
        compose.onNodeWithText(text).performClick()
    }

    /**
     * A digit is matched only inside a dialog, since home can also show digits, such as the unread
     * count 2.
     */
    private fun key(digit: Char) = compose.onNode(hasText(digit.toString()).and(hasAnyAncestor(isDialog()))).performClick()

    private fun back() = compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }

    @Test
    fun homeListsTheSectionsWithTheUnreadCount() {
        showLinkedContent()
        compose.onNodeWithText("Series").assertExists()
        // Mensajes may be off screen, so it is scrolled to before its count is checked.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Mensajes"))
        // Two of the stand-in's three messages are unread.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Mensajes").and(hasText("2"))).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun pinSectionOpensOnlyWithItsPin() {
        var opened: SectionItem? = null
        // The callback only records the section that home opens, so the test can see what a PIN
        // let through.
        compose.setContent { HomeScreen("0123456789abcdef", -1, {}, { opened = it }) {} }
        compose.waitForText("Adultos")
        open("Adultos")
        compose.onNodeWithText("Control Parental").assertExists()
        "1111".forEach { key(it) }
        // A wrong PIN shows the error and leaves nothing opened.
        compose.onNodeWithText("PIN incorrecto").assertExists()
        assertNull(opened)
        "1234".forEach { key(it) }
        // The right PIN closes the dialog and hands Adultos to the callback.
        compose.onNodeWithText("Control Parental").assertDoesNotExist()
        assertEquals("Adultos", opened?.name)
    }

    @Test
    fun subsectionsOpenAndBackReturnsHome() {
        showLinkedContent()
        open("Infantil")
        // Infantil opens its subsections rather than a list of titles.
        compose.onNodeWithText("Películas infantiles").assertExists()
        compose.onNodeWithText("Series infantiles").assertExists()
        back()
        // Back returns home, and waitForHome checks that it settles again.
        compose.waitForHome()
    }

    @Test
    fun preferencesOpenTheAccount() {
        showLinkedContent()
        open("Preferencias")
        compose.onNodeWithText("Su reproductor está ligado a la cuenta 'ana'.").assertExists()
        compose.onNodeWithText("0123456789abcdef").assertExists()
        // Volver on the account returns to home.
        compose.onNodeWithText("Volver").performClick()
        compose.waitForHome()
    }

    @Test
    fun backAtHomeAsksBeforeExiting() {
        showLinkedContent()
        back()
        compose.onNodeWithText("¿Deseas salir de la aplicación?").assertExists()
        compose.onNodeWithText("Cancelar").performClick()
        compose.onNodeWithText("¿Deseas salir de la aplicación?").assertDoesNotExist()
        // Cancel leaves the activity running.
        assertTrue(!compose.activity.isFinishing)
        back()
        compose.onNodeWithText("Sí").performClick()
        // Confirming with Sí finishes the activity.
        assertTrue(compose.activity.isFinishing)
    }
}
