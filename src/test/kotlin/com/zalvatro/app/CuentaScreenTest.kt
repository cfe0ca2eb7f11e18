/*
 * Checks the account screen composed on its own, and the update check reached from home's
 * Preferencias. publish rewrites the sample catalogue's version entry into a temporary file and
 * restarts the shared BackendStandIn on it, so it must run before checkUpdatesFromTheAccount sets
 * the content. The companion's stopBackend then stops whichever server is current. Each expected
 * message compares the published version with the app's version name, 1.0.
 */
package com.zalvatro.app

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import backend.BackendStandIn
import com.google.gson.JsonParser
import com.zalvatro.v6.network.CheckLinkResponse
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CuentaScreenTest {
    companion object {
        lateinit var backend: BackendStandIn

        @BeforeClass @JvmStatic fun startBackend() { backend = BackendStandIn.start(File("stubs/catalogue.json")) }
        @AfterClass @JvmStatic fun stopBackend() = backend.stop()
    }

    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()

    /** Restarts the stand-in on the sample catalogue with another published version, or none. */
    private fun publish(version: String?) {
        val catalogue = JsonParser.parseString(File("stubs/catalogue.json").readText()).asJsonObject
        // With null the whole version object is dropped, and serverErrorIsReported expects an HTTP
        // 404 report for that case; otherwise only the inner version string is replaced.
        if (version == null) catalogue.remove("version") else catalogue.getAsJsonObject("version").addProperty("version", version)
        // deleteOnExit removes the temporary file only when the JVM exits, not at the end of each
        // test.
        val file = File.createTempFile("catalogue", ".json").apply { deleteOnExit(); writeText(catalogue.toString()) }
        // The old server is stopped before a new one starts, and the companion field is reassigned
        // so that stopBackend after the class stops the latest one.
        backend.stop()
        backend = BackendStandIn.start(file)
    }

    /** Opens the account from home's preferences and asks for updates; the app's version name is 1.0. */
    private fun checkUpdatesFromTheAccount() {
        compose.setContent { LinkedContent(compose.activity, linked, "0123456789abcdef") }
        compose.waitForHome()
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Preferencias"))
        compose.onNodeWithText("Preferencias").performClick()
        // The label pins the app's version name at 1.0, which is the base for every comparison in
        // the update tests.
        compose.onNodeWithText("Budtv v1.0").assertExists()
        compose.onNodeWithText("Buscar actualizaciones").performClick()
    }

    @Test
    fun showsAccountAndGoesBack() {
        var backs = 0
        compose.setContent {
            // The back lambda only counts calls, so the assertion below proves Volver fires it
            // exactly once.
            CuentaScreen(CheckLinkResponse(status = "success", usuario = "ana", fecha_vencimiento = "31/12/2027"), "0123456789abcdef") { backs++ }
        }
        compose.onNodeWithText("Su reproductor está ligado a la cuenta 'ana'.").assertExists()
        compose.onNodeWithText("La cuenta vence el 31/12/2027").assertExists()
        compose.onNodeWithText("0123456789abcdef").assertExists()
        compose.onNodeWithText("Volver").performClick()
        assertEquals(1, backs)
    }

    @Test
    fun newerVersionAtTheServerIsAnUpdate() {
        // 1.10 against the app's 1.0 must be reported as a newer version.
        publish("1.10")
        checkUpdatesFromTheAccount()
        compose.waitForText("Hay una nueva versión disponible: v1.10")
    }

    @Test
    fun sameVersionAtTheServerNeedsNoUpdate() {
        // An equal version must produce the up-to-date message.
        publish("1.0")
        checkUpdatesFromTheAccount()
        compose.waitForText("Su aplicación está actualizada.")
    }

    @Test
    fun serverErrorIsReported() {
        publish(null)
        checkUpdatesFromTheAccount()
        compose.waitForText("No se pudo buscar actualizaciones: HTTP 404")
    }
}
