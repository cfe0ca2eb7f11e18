/*
 * Renders the multi-screen layout picker as a side panel: a title row above a 2x2 grid of four
 * options numbered 1 to 4. Each option is tied by index to one entry of sideMenuFocusRequesters (0
 * top-left, 1 top-right, 2 bottom-left, 3 bottom-right), and one of four private key handlers
 * moves focus between those entries on D-pad presses. Choosing an option calls applyLayoutChange
 * with its number and the shared activeEvents, players, setMode and setSlot, passing closeMenu as
 * the final callback. The option equal to multiScreenMode is drawn as selected.
 */
package com.zalvatro.v6

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.GridView
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.exoplayer.ExoPlayer
import com.zalvatro.app.LayoutOptionIcon
import com.zalvatro.app.applyLayoutChange
import com.zalvatro.v6.network.LiveTvChannel

/**
 * sideMenuFocusRequesters must hold at least four entries, because indices 0 to 3 are read
 * directly while composing; a shorter list throws IndexOutOfBoundsException before anything is
 * drawn.
 */
@Composable
internal fun AnimatedVisibilityScope.SideMenuContent(
    celeste: Color,
    sideMenuFocusRequesters: List<FocusRequester>,
    players: List<ExoPlayer>,
    activeEvents: SnapshotStateList<LiveTvChannel?>,
    multiScreenMode: Int,
    setMode: (Int) -> Unit,
    setSlot: (Int) -> Unit,
    setShowSideMenu: (Boolean) -> Unit,
    setUiVisible: (Boolean) -> Unit,
    restoreMainFocus: () -> Unit
) {
    // Dismisses the panel in a fixed sequence: hide the side menu, show the main UI, then ask for
    // main focus. It is the callback handed to every applyLayoutChange call.
    fun closeMenu() {
        setShowSideMenu(false)
        setUiVisible(true)
        restoreMainFocus()
    }

    // The four applyLayout functions differ only in the mode number passed first (1 to 4), which
    // should match the number shown on the option that calls it.
    fun applyLayoutOne() {
        applyLayoutChange(
            1,
            activeEvents,
            players,
            setMode,
            setSlot,
        ) { closeMenu() }
    }

    fun applyLayoutTwo() {
        applyLayoutChange(
            2,
            activeEvents,
            players,
            setMode,
            setSlot,
        ) { closeMenu() }
    }

    fun applyLayoutThree() {
        applyLayoutChange(
            3,
            activeEvents,
            players,
            setMode,
            setSlot,
        ) { closeMenu() }
    }

    fun applyLayoutFour() {
        applyLayoutChange(
            4,
            activeEvents,
            players,
            setMode,
            setSlot,
        ) { closeMenu() }
    }

    // Fixed 300dp panel with 24dp padding on each side, so the content gets 300 - 2 * 24 = 252dp
    // of width.
    Box(
        modifier = Modifier
            .width(300.dp)
            .fillMaxHeight()
            .background(Color(0xFF111111).copy(alpha = 0.95f))
            .border(1.dp, Color(0xFF333333))
            .padding(24.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // Centers the title and grid vertically within the full panel height.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Icon(Icons.Rounded.GridView, null, tint = celeste, modifier = Modifier.size(24.dp))
                Spacer(modifier = Modifier.width(8.dp))
                Text("Multipantalla", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            }

            Spacer(modifier = Modifier.height(32.dp))

            // Stacks the two grid rows with 16dp between them.
            Column(
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Both options use weight(1f), so they split the row evenly: (252 - 16) / 2 =
                // 118dp each.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Arguments are the mode number, whether it is the current mode, the tint, the
                    // modifier and the click action. The click lambda is remembered and rebuilt
                    // only when players or restoreMainFocus changes.
                    LayoutOptionIcon(
                        1,
                        multiScreenMode == 1,
                        celeste,
                        Modifier
                            .weight(1f)
                            .focusRequester(sideMenuFocusRequesters[0])
                            .onKeyEvent(
                                onKeyEvent = remember(sideMenuFocusRequesters) {
                                    FirstKeyHandler(sideMenuFocusRequesters)
                                },
                            ),
                        remember(players, restoreMainFocus) {
                            { applyLayoutOne() }
                        }
                    )

                    // Top-right option, focus index 1; its handler moves Left to index 0 and Down
                    // to index 3.
                    LayoutOptionIcon(
                        2,
                        multiScreenMode == 2,
                        celeste,
                        Modifier
                            .weight(1f)
                            .focusRequester(sideMenuFocusRequesters[1])
                            .onKeyEvent(
                                onKeyEvent = remember(sideMenuFocusRequesters) {
                                    SecondKeyHandler(sideMenuFocusRequesters)
                                },
                            ),
                        remember(players, restoreMainFocus) {
                            { applyLayoutTwo() }
                        }
                    )
                }

                Row(
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Bottom-left option, focus index 2; its handler moves Up to index 0 and Right
                    // to index 3.
                    LayoutOptionIcon(
                        3,
                        multiScreenMode == 3,
                        celeste,
                        Modifier
                            .weight(1f)
                            .focusRequester(sideMenuFocusRequesters[2])
                            .onKeyEvent(
                                onKeyEvent = remember(sideMenuFocusRequesters) {
                                    ThirdKeyHandler(sideMenuFocusRequesters)
                                },
                            ),
                        remember(players, restoreMainFocus) {
                            { applyLayoutThree() }
                        }
                    )

                    // Bottom-right option, focus index 3; its handler moves Up to index 1 and Left
                    // to index 2.
                    LayoutOptionIcon(
                        4,
                        multiScreenMode == 4,
                        celeste,
                        Modifier
                            .weight(1f)
                            .focusRequester(sideMenuFocusRequesters[3])
                            .onKeyEvent(
                                onKeyEvent = remember(sideMenuFocusRequesters) {
                                    FourthKeyHandler(sideMenuFocusRequesters)
                                },
                            ),
                        remember(players, restoreMainFocus) {
                            { applyLayoutFour() }
                        }
                    )
                }
            }
        }
    }
}

// D-pad navigation across the 2x2 grid of layout options.
private fun FirstKeyHandler(
    sideMenuFocusRequesters: List<FocusRequester>,
): (KeyEvent) -> Boolean = {
    event ->
    if (event.type != KeyEventType.KeyDown) {
        // Only KeyDown is acted on. KeyUp and any other event types return false, so they stay
        // unconsumed and reach other handlers.
        false
    } else {
        when (event.key) {
            // From the top-left cell, Right goes to index 1 and Down goes to index 2. Returning
            // true marks the press as consumed.
            Key.DirectionRight -> {
                sideMenuFocusRequesters[1].requestFocus()
                true
            }

            Key.DirectionDown -> {
                sideMenuFocusRequesters[2].requestFocus()
                true
            }

            // Left points off the grid's edge, so it is consumed without moving focus and focus
            // stays here. Center and the Enter keys are also consumed on KeyDown. Up is not
            // listed, so it falls to else, returns false and propagates.
            Key.DirectionLeft,
            Key.DirectionCenter,
            Key.Enter,
            Key.NumPadEnter,
            -> true
            else -> false
        }
    }
}

/**
 * Handler for the top-right cell, mirroring the first one. Right is the edge key consumed without
 * moving focus, and Up is left unhandled.
 */
private fun SecondKeyHandler(
    sideMenuFocusRequesters: List<FocusRequester>,
): (KeyEvent) -> Boolean = {
    event ->
    if (event.type != KeyEventType.KeyDown) {
        false
    } else {
        when (event.key) {
            // Left goes back to index 0 and Down goes to index 3.
            Key.DirectionLeft -> {
                sideMenuFocusRequesters[0].requestFocus()
                true
            }

            Key.DirectionDown -> {
                sideMenuFocusRequesters[3].requestFocus()
                true
            }

            // Right points off the grid's edge and is swallowed. Center and the Enter keys are
            // also consumed on KeyDown.
            Key.DirectionRight,
            Key.DirectionCenter,
            Key.Enter,
            Key.NumPadEnter,
            -> true
            else -> false
        }
    }
}

/**
 * Handler for the bottom-left cell. Left is consumed at the edge, and Down is not listed, so it
 * returns false.
 */
private fun ThirdKeyHandler(
    sideMenuFocusRequesters: List<FocusRequester>,
): (KeyEvent) -> Boolean = {
    event ->
    if (event.type != KeyEventType.KeyDown) {
        false
    } else {
        when (event.key) {
            // Up returns to index 0 and Right moves to index 3.
            Key.DirectionUp -> {
                sideMenuFocusRequesters[0].requestFocus()
                true
            }

            Key.DirectionRight -> {
                sideMenuFocusRequesters[3].requestFocus()
                true
            }

            Key.DirectionLeft,
            Key.DirectionCenter,
            Key.Enter,
            Key.NumPadEnter,
            -> true
            else -> false
        }
    }
}

/**
 * Handler for the bottom-right cell. Right is consumed at the edge, and Down is not listed, so it
 * returns false and propagates.
 */
private fun FourthKeyHandler(
    sideMenuFocusRequesters: List<FocusRequester>,
): (KeyEvent) -> Boolean = {
    event ->
    if (event.type != KeyEventType.KeyDown) {
        false
    } else {
        when (event.key) {
            // Up goes to index 1 and Left goes to index 2, closing the loop so every cell reaches
            // its two neighbours.
            Key.DirectionUp -> {
                sideMenuFocusRequesters[1].requestFocus()
                true
            }

            Key.DirectionLeft -> {
                sideMenuFocusRequesters[2].requestFocus()
                true
            }

            // Right points off the grid's edge, so it is consumed without moving focus. Center and
            // the Enter keys are also consumed on KeyDown.
            Key.DirectionRight,
            Key.DirectionCenter,
            Key.Enter,
            Key.NumPadEnter,
            -> true
            else -> false
        }
    }
}
