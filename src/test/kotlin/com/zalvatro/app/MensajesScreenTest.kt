package com.zalvatro.app

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import backend.BackendStandIn
import com.zalvatro.v6.network.MessageActionRequest
import com.zalvatro.v6.network.MessageItem
import com.zalvatro.v6.network.RetrofitClient
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The messages section, from behind the licence check; each test uses its own device, whose messages the stand-in keeps apart. */
@RunWith(RobolectricTestRunner::class)
class MensajesScreenTest {
    companion object {
        lateinit var backend: BackendStandIn

        @BeforeClass @JvmStatic fun startBackend() { backend = BackendStandIn.start(File("stubs/catalogue.json")) }
        @AfterClass @JvmStatic fun stopBackend() = backend.stop()
    }

    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()

    private fun atStandIn(deviceId: String): List<MessageItem> = runBlocking { RetrofitClient.api.getMessages(deviceId).mensajes }

    private fun openMessages(deviceId: String) {
        compose.setContent { LinkedContent(compose.activity, linked, deviceId) }
        compose.waitForHome()
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Mensajes"))
        compose.onNodeWithText("Mensajes").performClick()
        compose.waitForText("Mantenimiento")
    }

    @Test
    fun readingAMessageMarksItReadAndHomeCountsOneLess() {
        // This device's list: a message it deleted elsewhere is not shown.
        runBlocking { RetrofitClient.api.updateMessageStatus(MessageActionRequest("device-read", "1", "delete")) }
        // The delete is sent before the screen opens, so the first list it loads already leaves
        // out message "1".
        openMessages("device-read")
        compose.onNodeWithText("Bienvenido").assertDoesNotExist()
        compose.onNodeWithText("Mantenimiento").performClick()
        compose.onNodeWithText("El servicio estará en mantenimiento el domingo de 2:00 a 4:00.").assertExists()
        // Opening the message must report it as read. Each poll re-fetches the list, and single
        // fails if there is not exactly one message with id "2".
        compose.waitUntil(10_000) { atStandIn("device-read").single { it.id == "2" }.leido }
        compose.onNodeWithText("Cerrar").performClick()
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.waitForText("Películas")
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Mensajes"))
        // The count must sit on the same node as the label, so one matcher requires both texts.
        // Home reloads after back, so this is polled.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Mensajes").and(hasText("1"))).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun filterShowsOnlyItsTypeAndDeletingItsLastMessageLeavesThePlaceholder() {
        openMessages("device-delete")
        // The "novedad" filter hides "Bienvenido", a message of another type.
        compose.onNodeWithText("novedad").performClick()
        compose.onNodeWithText("Bienvenido").assertDoesNotExist()
        compose.onNodeWithText("Nuevos estrenos").performClick()
        compose.onNodeWithText("Eliminar").performClick()
        compose.onNodeWithText("Nuevos estrenos").assertDoesNotExist()
        // Deleting the filter's only message leaves the placeholder in its place.
        compose.onNodeWithText("No tienes mensajes en esta categoría.").assertExists()
        compose.waitUntil(10_000) { atStandIn("device-delete").none { it.id == "3" } }
        compose.onNodeWithText("Todos").performClick()
        compose.onNodeWithText("Bienvenido").assertExists()
        compose.onNodeWithText("Nuevos estrenos").assertDoesNotExist()
    }
}
