package com.zalvatro.app

import android.content.res.Configuration
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalvatro.v6.CancelExitButton
import com.zalvatro.v6.ConfirmExitButton
import com.zalvatro.v6.HomeScreenBoxContent
import com.zalvatro.v6.sectionTitleContent
import com.zalvatro.v6.pinDialogTitle
import com.zalvatro.v6.network.RetrofitClient
import com.zalvatro.v6.network.SectionItem
import kotlinx.coroutines.delay

/**
 * The home menu: one card per section from the server, the unread count on the messages card, the
 * parental PIN before a section that has one, and the exit dialog on back.
 */
@Composable
fun HomeScreen(deviceId: String, selectedIndex: Int, onIndexChange: (Int) -> Unit, onSectionClick: (SectionItem) -> Unit, onExit: () -> Unit) {
    val celeste = Color(0xFF00E5FF)
    val isPortrait = LocalConfiguration.current.orientation == Configuration.ORIENTATION_PORTRAIT
    val sections = remember { mutableStateOf<List<SectionItem>>(emptyList()) }
    val isLoading = remember { mutableStateOf(true) }
    val unreadMessagesCount = remember { mutableIntStateOf(0) }
    val gridState = rememberLazyGridState()
    val listState = rememberLazyListState()
    val pinSection = remember { mutableStateOf<SectionItem?>(null) }
    val expectedPin = remember { mutableStateOf("") }
    val pinInput = remember { mutableStateOf("") }
    val pinError = remember { mutableStateOf(false) }
    val showPinDialog = remember { mutableStateOf(false) }
    val showExitDialog = remember { mutableStateOf(false) }

    LaunchedEffect(Unit) {
        try {
            sections.value = RetrofitClient.api.getSections().sections
        } catch (_: Exception) {
        }
        isLoading.value = false
    }
    LaunchedEffect(deviceId) {
        try {
            unreadMessagesCount.intValue = RetrofitClient.api.getMessages(deviceId).mensajes.count { !it.leido }
        } catch (_: Exception) {
        }
    }
    BackHandler { showExitDialog.value = true }

    val infiniteTransition = rememberInfiniteTransition(label = "logo_breathing")
    val breathingScale = infiniteTransition.animateFloat(
        initialValue = 0.95f,
        targetValue = 1.05f,
        animationSpec = infiniteRepeatable(animation = tween(2000, easing = FastOutSlowInEasing), repeatMode = RepeatMode.Reverse),
        label = "logo_scale"
    )

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.radialGradient(colors = listOf(Color(0xFF0A1B4A), Color(0xFF010410)), center = Offset(1000f, 500f), radius = 2000f))
    ) {
        BoxWithConstraints(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            HomeScreenBoxContent(
                this, celeste.value.toLong(), selectedIndex, isPortrait, onIndexChange, gridState, unreadMessagesCount.intValue,
                { onSectionSelected(onSectionClick, pinSection, expectedPin, pinInput, pinError, showPinDialog, it) },
                isLoading, sections, listState
            )
        }
        Image(
            painter = painterResource(id = R.drawable.logo_v2),
            contentDescription = "Logo",
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(top = if (isPortrait) 25.dp else 40.dp, start = if (isPortrait) 25.dp else 40.dp)
                .height(if (isPortrait) 40.dp else 50.dp)
                .graphicsLayer { if (isPortrait) scaleLogoLayer(breathingScale, this) else scaleLogoLayerAlt(breathingScale, this) },
            contentScale = ContentScale.Fit
        )
        // Landscape shows the selected section's name under the row; portrait shows it above the grid.
        if (isPortrait) {
            AnimatedContent(
                targetState = sections.value.getOrNull(selectedIndex),
                modifier = Modifier.align(Alignment.TopCenter).padding(top = 75.dp),
                transitionSpec = { fadeInOutTransition(this) },
                label = "SectionTitle",
                content = sectionTitleContent
            )
        }
    }

    if (showPinDialog.value) {
        AlertDialog(
            onDismissRequest = { dismissPinDialog(showPinDialog) },
            title = pinDialogTitle,
            text = {
                Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("•".repeat(pinInput.value.length).ifEmpty { " " }, color = Color.White, fontSize = 28.sp)
                    if (pinError.value) Text("PIN incorrecto", color = Color(0xFFE53935))
                    for (row in listOf(listOf("1", "2", "3"), listOf("4", "5", "6"), listOf("7", "8", "9"), listOf("←", "0"))) {
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            for (key in row) {
                                NumPadKey(key, celeste) {
                                    onPinKey(key, pinInput, pinError, expectedPin.value) {
                                        dismissPinDialog(showPinDialog)
                                        pinSection.value?.let(onSectionClick)
                                    }
                                }
                            }
                        }
                    }
                }
            },
            confirmButton = {},
            dismissButton = { PinDialogDismissButton(showPinDialog) }
        )
    }

    if (showExitDialog.value) {
        val yesFocusRequester = remember { FocusRequester() }
        AlertDialog(
            onDismissRequest = { showExitDialog.value = false },
            title = { Text("¿Deseas salir de la aplicación?", color = Color.White, fontWeight = FontWeight.Bold) },
            confirmButton = { ConfirmExitButton(yesFocusRequester, celeste, onExit, showExitDialog) },
            dismissButton = { CancelExitButton(celeste, showExitDialog) }
        )
        LaunchedEffect(Unit) { delay(100); try { yesFocusRequester.requestFocus() } catch (_: Exception) {} }
    }
}

/** A digit adds to the PIN; "←" takes the last one back. A full PIN opens the section if it matches, else it is cleared. */
private fun onPinKey(key: String, pinInput: MutableState<String>, pinError: MutableState<Boolean>, expectedPin: String, onMatch: () -> Unit) {
    if (key == "←") {
        pinInput.value = pinInput.value.dropLast(1)
        return
    }
    pinInput.value += key
    if (pinInput.value.length < expectedPin.length) return
    if (pinInput.value == expectedPin) {
        onMatch()
    } else {
        pinError.value = true
        pinInput.value = ""
    }
}

/** A section with a PIN asks for it first; any other opens at once. */
fun onSectionSelected(
    onSectionClick: (SectionItem) -> Unit,
    pinSection: MutableState<SectionItem?>,
    expectedPin: MutableState<String>,
    pinInput: MutableState<String>,
    pinError: MutableState<Boolean>,
    showPinDialog: MutableState<Boolean>,
    section: SectionItem
): Any {
    val pin = section.pin
    if (pin.isNullOrEmpty()) {
        onSectionClick(section)
    } else {
        pinSection.value = section
        expectedPin.value = pin
        pinInput.value = ""
        pinError.value = false
        showPinDialog.value = true
    }
    return Unit
}

fun dismissPinDialog(showPinDialog: MutableState<Boolean>): Any {
    showPinDialog.value = false
    return Unit
}

fun onPinKeyFocusChanged(isFocused: MutableState<Boolean>, focusState: FocusState): Any {
    isFocused.value = focusState.isFocused
    return Unit
}

@Composable
fun NumPadKey(text: String, color: Color, onClick: () -> Unit) {
    val isFocused = remember { mutableStateOf(false) }
    Box(
        modifier = Modifier
            .size(56.dp)
            .onFocusChanged { onPinKeyFocusChanged(isFocused, it) }
            .background(if (isFocused.value) color else Color.White.copy(alpha = 0.1f), CircleShape)
            .border(1.dp, color, CircleShape)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(text, color = if (isFocused.value) Color.Black else Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
fun invokeNumPadKey(text: String, color: Long, onClick: () -> Unit, changed: Int): Any = NumPadKey(text, Color(color.toULong()), onClick)

fun fadeInOutTransition(scope: AnimatedContentTransitionScope<*>): ContentTransform =
    fadeIn(animationSpec = tween(300)).togetherWith(fadeOut(animationSpec = tween(300)))

fun fadeInOutTransitionAlt(scope: AnimatedContentTransitionScope<*>): ContentTransform =
    fadeIn(animationSpec = tween(500)).togetherWith(fadeOut(animationSpec = tween(500)))

fun scaleLogoLayer(scale: State<Float>, scope: GraphicsLayerScope): Any = applyActivationLogoScale(scale, scope)

fun scaleLogoLayerAlt(scale: State<Float>, scope: GraphicsLayerScope): Any = scaleLogoLayer(scale, scope)
