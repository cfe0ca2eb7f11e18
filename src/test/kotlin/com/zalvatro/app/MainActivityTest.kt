package com.zalvatro.app

import android.content.Intent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.compose.runtime.mutableStateOf
import backend.BackendStandIn
import com.zalvatro.v6.network.CheckLinkResponse
import com.zalvatro.v6.util.UniqueDeviceId
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * The backend is shared by every test here. startOffersARetryWhenTheServerCannotBeReached
     * stops it and assigns a new one, so stopBackend stops whichever instance is current when the
     * class ends.
     */
    companion object {
        lateinit var backend: BackendStandIn

        @BeforeClass @JvmStatic fun startBackend() { backend = BackendStandIn.start(File("stubs/catalogue.json")) }
        @AfterClass @JvmStatic fun stopBackend() = backend.stop()
    }

    @get:Rule val compose = createEmptyComposeRule()

    private fun registeredCode(deviceId: String): String {
        // Fetching the nodes each time lets the app run between checks.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(backend.codeFor(deviceId) ?: "-")).fetchSemanticsNodes().isNotEmpty() }
        return backend.codeFor(deviceId)!!
    }

    @Test
    fun unlinkedDeviceShowsItsRegisteredCodeAndStays() {
        ActivityScenario.launch(MainActivity::class.java).use {
            val deviceId = UniqueDeviceId(ApplicationProvider.getApplicationContext()).id
            val code = registeredCode(deviceId)
            compose.onNodeWithText(deviceId).assertExists()
            // The licence check refuses, so "Verificar" shows its answer and the code stays.
            compose.onNodeWithText("Verificar activación").performClick()
            compose.waitUntil(10_000) { compose.onAllNodes(hasText("Dispositivo no vinculado")).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText(code).assertExists()
        }
    }

    @Test
    fun startOffersARetryWhenTheServerCannotBeReached() {
        // Stopped before launch, so the start request gets no answer.
        backend.stop()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitUntil(10_000) { compose.onAllNodes(hasText("No se pudo conectar con el servidor.")).fetchSemanticsNodes().isNotEmpty() }
            backend = BackendStandIn.start(File("stubs/catalogue.json"))
            compose.onNodeWithText("Reintentar").performClick()
            registeredCode(UniqueDeviceId(ApplicationProvider.getApplicationContext()).id)
        }
    }

    @Test
    fun onlyALinkedAnswerLeavesActivation() {
        // screen begins at "start" and userInfo empty; the callbacks write both.
        val userInfo = mutableStateOf<CheckLinkResponse?>(null)
        val screen = mutableStateOf("start")
        onLinkChecked(userInfo, screen, CheckLinkResponse("error", mensaje = "Dispositivo no vinculado"))
        assertEquals("activation", screen.value)
        onLinkVerified(userInfo, screen, CheckLinkResponse("error"))
        assertEquals("activation", screen.value)
        // Only a "success" status moves screen to "home" and stores the response, whose usuario is
        // read back next.
        onLinkVerified(userInfo, screen, CheckLinkResponse("success", usuario = "ana"))
        assertEquals("home", screen.value)
        assertEquals("ana", userInfo.value?.usuario)
        // A later answer that the device is no longer linked sends it back to activation.
        onLinkChecked2(userInfo, screen, CheckLinkResponse("error"))
        assertEquals("activation", screen.value)
    }

    @Test
    fun newCodeReplacesTheRegisteredOne() {
        ActivityScenario.launch(MainActivity::class.java).use {
            val deviceId = UniqueDeviceId(ApplicationProvider.getApplicationContext()).id
            val first = registeredCode(deviceId)
            compose.onNodeWithText("Nuevo código").performClick()
            val second = registeredCode(deviceId)
            assertNotEquals(first, second)
            compose.onNodeWithText(first).assertDoesNotExist()
        }
    }

    @Test
    fun intentDeviceIdIsCleanedBeforeItIsUsed() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java).putExtra("uniqueID", "AB-12")
        ActivityScenario.launch<MainActivity>(intent).use {
            registeredCode("ab12000000000000")
            compose.onNodeWithText("ab12000000000000").assertExists()
        }
    }
}
