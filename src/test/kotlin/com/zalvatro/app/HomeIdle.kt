package com.zalvatro.app

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.performScrollToNode
import com.zalvatro.v6.network.CheckLinkResponse

/**
 * Home shown with both of its requests answered (the sections, then the unread count). The test rule runs
 * effects on an unconfined dispatcher, so an answer that arrives after a test has left home would recompose
 * on OkHttp's thread; tests leave home only once it is idle, scrolled back to its first section.
 */
fun AndroidComposeTestRule<*, *>.waitForHome(unread: String = "2") {
    // Películas shows once the sections are answered.
    waitUntil(10_000) { onAllNodes(hasText("Películas")).fetchSemanticsNodes().isNotEmpty() }
    // The unread count is on Mensajes, which may lie off screen.
    onNode(hasScrollAction()).performScrollToNode(hasText("Mensajes"))
    waitUntil(10_000) { onAllNodes(hasText("Mensajes").and(hasText(unread))).fetchSemanticsNodes().isNotEmpty() }
    // Scrolled back to the first section, which the tests take as home being idle.
    onNode(hasScrollAction()).performScrollToNode(hasText("Películas"))
}

/** The licence check's answer for a linked device, which the tests hand the app (the stand-in's check always refuses). */
val linked = CheckLinkResponse(status = "success", usuario = "ana", fecha_vencimiento = "31/12/2027")

/** Waits until some node shows [text]. */
fun AndroidComposeTestRule<*, *>.waitForText(text: String, timeoutMillis: Long = 10_000) =
    waitUntil(timeoutMillis) { onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }
