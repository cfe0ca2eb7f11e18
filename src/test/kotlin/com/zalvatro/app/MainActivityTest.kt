package com.zalvatro.app

import android.content.Intent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import backend.BackendStandIn
import com.zalvatro.v6.util.UniqueDeviceId
import org.junit.AfterClass
import org.junit.Assert.assertNotEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    companion object {
        lateinit var backend: BackendStandIn

        @BeforeClass @JvmStatic fun startBackend() { backend = BackendStandIn.start(File("stubs/catalogue.json")) }
        @AfterClass @JvmStatic fun stopBackend() = backend.stop()
    }

    @get:Rule val compose = createEmptyComposeRule()

    private fun registeredCode(deviceId: String): String {
        compose.waitUntil(10_000) { backend.codeFor(deviceId)?.let { compose.onAllNodes(hasText(it)).fetchSemanticsNodes().isNotEmpty() } ?: false }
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
    fun newCodeReplacesTheRegisteredOne() {
        ActivityScenario.launch(MainActivity::class.java).use {
            val deviceId = UniqueDeviceId(ApplicationProvider.getApplicationContext()).id
            val first = registeredCode(deviceId)
            compose.onNodeWithText("Nuevo código").performClick()
            compose.waitForIdle()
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
