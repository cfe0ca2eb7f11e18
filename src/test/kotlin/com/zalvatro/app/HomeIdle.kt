package com.zalvatro.app

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.performScrollToNode

/**
 * Home shown with both of its requests answered (the sections, then the unread count). The test rule runs
 * effects on an unconfined dispatcher, so an answer that arrives after a test has left home would recompose
 * on OkHttp's thread; tests leave home only once it is idle.
 */
fun AndroidComposeTestRule<*, *>.waitForHome(unread: String = "2") {
    waitUntil(10_000) { onAllNodes(hasText("Películas")).fetchSemanticsNodes().isNotEmpty() }
    onNode(hasScrollAction()).performScrollToNode(hasText("Mensajes"))
    waitUntil(10_000) { onAllNodes(hasText("Mensajes").and(hasText(unread))).fetchSemanticsNodes().isNotEmpty() }
}
