package com.zalvatro.app

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.zalvatro.v6.network.CheckLinkResponse
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CuentaScreenTest {
    @get:Rule val compose = createComposeRule()

    @Test
    fun showsAccountAndGoesBack() {
        var backs = 0
        compose.setContent {
            CuentaScreen(CheckLinkResponse(status = "success", usuario = "ana", fecha_vencimiento = "31/12/2027"), "0123456789abcdef") { backs++ }
        }
        compose.onNodeWithText("Su reproductor está ligado a la cuenta 'ana'.").assertExists()
        compose.onNodeWithText("La cuenta vence el 31/12/2027").assertExists()
        compose.onNodeWithText("0123456789abcdef").assertExists()
        compose.onNodeWithText("Volver").performClick()
        assertEquals(1, backs)
    }
}
