/*
 * Plays live events in up to four ExoPlayer slots. EventosScreen loads the categories from apiUrl
 * and keeps one player, one chosen event and one stream state for each slot. A phone held upright
 * shows slot 0 above a plain list. Other orientations lay the slots out in MultiScreenGrid, with
 * an events list, a side menu for the layout and a small tab that slide in over it. Presentation,
 * visibility and focus are plain state flags shared with the key handler, side menu, small tab and
 * auto-hide helpers, and the functions after the screen do the grid arithmetic and the state
 * changes behind the callbacks.
 */
package com.zalvatro.app

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import coil.compose.AsyncImage
import com.zalvatro.v6.ErrorAwarePlayerListener
import com.zalvatro.v6.EventCategoryContentType
import com.zalvatro.v6.EventCategoryItem
import com.zalvatro.v6.EventCategoryItemKey
import com.zalvatro.v6.EventosScreenKeyHandler
import com.zalvatro.v6.EventosSmallTabContent
import com.zalvatro.v6.ExitDialogContent
import com.zalvatro.v6.PlayerReleaseResult
import com.zalvatro.v6.RemoveListenersResult
import com.zalvatro.v6.SideMenuContent
import com.zalvatro.v6.backIcon
import com.zalvatro.v6.createSplitPlayer
import com.zalvatro.v6.detectOrientationTaps
import com.zalvatro.v6.network.LiveTvCategory
import com.zalvatro.v6.network.LiveTvChannel
import com.zalvatro.v6.network.LiveTvResponse
import com.zalvatro.v6.network.RetrofitClient
import com.zalvatro.v6.requestSlotFocusAfterDelay
import com.zalvatro.v6.runAutoHideSequence
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Events have at most four players, one per slot of the grid. */
private const val MAX_SLOTS = 4

/**
 * Events: the section's events by category, played in a grid of 1 to 4 players (the side menu
 * "Multipantalla" chooses how many). A chosen event plays in the active slot, or in slot 0 on a
 * phone held upright; each slot reconnects on its own (ErrorAwarePlayerListener). The D-pad moves
 * between slots (EventosScreenKeyHandler); the controls hide by themselves.
 */
@Composable
fun EventosScreen(apiUrl: String, onBack: () -> Unit, onError: (String?) -> Unit = {}, onEventPlayed: (LiveTvChannel) -> Unit = {}) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val celeste = Color(0xFF00E5FF)
    // Only portrait counts as a phone held upright, and every other orientation uses the grid.
    val isMobileVertical = LocalConfiguration.current.orientation == Configuration.ORIENTATION_PORTRAIT

    val liveData = remember { mutableStateOf<LiveTvResponse?>(null) }
    val loadError = remember { mutableStateOf<String?>(null) }
    // Four players are made once and kept for the screen's life. A smaller layout stops and clears
    // the extra ones but does not drop them from this list.
    val players = remember { List(MAX_SLOTS) { createSplitPlayer(context) } }
    // Always four entries, indexed by slot, with null marking an empty slot.
    val activeEvents = remember { mutableStateListOf<LiveTvChannel?>(*arrayOfNulls(MAX_SLOTS)) }
    // One stream state for each slot. SlotContent reacts only to "reconnecting" and "offline".
    val streamErrors = remember { mutableStateListOf<String?>(*arrayOfNulls(MAX_SLOTS)) }
    // The number of slots shown, from 1 to 4. The screen starts with a single player.
    val multiScreenMode = remember { mutableIntStateOf(1) }
    val activeSlot = remember { mutableIntStateOf(0) }
    // Stays true until the first slot click, and auto-hide does nothing while it is true.
    val isPresenting = remember { mutableStateOf(true) }
    // Every change restarts the auto-hide delay, because the effect below is keyed on it.
    val lastInteractionTime = remember { mutableStateOf(System.currentTimeMillis()) }
    val isUiVisible = remember { mutableStateOf(true) }
    val showSideMenu = remember { mutableStateOf(false) }
    val showSmallTab = remember { mutableStateOf(false) }
    val showExitDialog = remember { mutableStateOf(false) }
    // The category and event indexes that focus returns to when the list opens again.
    val lastFocusedCat = remember { mutableIntStateOf(0) }
    val lastFocusedEv = remember { mutableIntStateOf(0) }
    val slotFocusRequesters = remember { List(MAX_SLOTS) { FocusRequester() } }
    val sideMenuFocusRequesters = remember { List(MAX_SLOTS) { FocusRequester() } }
    // Keyed by the pair (category index, event index). The rows fill it as they compose, so it is
    // empty until the list has been shown.
    val eventFocusRequesters = remember { mutableMapOf<Pair<Int, Int>, FocusRequester>() }
    val confirmExitFocus = remember { FocusRequester() }
    val rootFocus = remember { FocusRequester() }

    // players is remembered without keys and never changes, so this effect is set up once and
    // disposed only when the screen leaves.
    DisposableEffect(players) { registerEventsEffect(players, this) }
    // Rotation disposes the effect and adds new listeners that carry the current isMobileVertical.
    DisposableEffect(players, isMobileVertical) {
        observeEventosEffect(players, streamErrors, isMobileVertical, onError, scope, activeSlot, activeEvents, context, this)
    }
    LaunchedEffect(apiUrl) {
        try {
            // One load for each apiUrl. A failure stores the exception message, or "Error" when
            // that message is null.
            liveData.value = RetrofitClient.api.getLiveTvFromUrl(apiUrl)
        } catch (e: Exception) {
            loadError.value = e.message ?: "Error"
        }
    }
    // Once presenting is over, the list and the side menu hide a while after the last key or touch.
    LaunchedEffect(lastInteractionTime.value, isUiVisible.value, showSideMenu.value, isPresenting.value) {
        // Example: presenting is over, the list is shown and slot 1 plays. Eight seconds after the
        // last interaction, the list and menu hide and the small tab appears. If every slot is
        // empty, nothing hides.
        if (!isPresenting.value && (isUiVisible.value || showSideMenu.value) && activeEvents.any { it != null }) {
            delay(8000)
            isUiVisible.value = false
            showSideMenu.value = false
            showSmallTab.value = true
        }
    }
    // With the list and the menu gone, the active slot takes the focus, so the D-pad moves between slots.
    LaunchedEffect(isUiVisible.value, showSideMenu.value) {
        // Never runs upright. On the grid it runs each time the list and menu have both closed.
        if (!isMobileVertical && !isUiVisible.value && !showSideMenu.value) requestSlotFocusAfterDelay(slotFocusRequesters, activeSlot)
    }
    // The event in the active slot. Switching to a slot that plays another event counts as a
    // change.
    val playing = activeEvents[activeSlot.intValue]
    // onEventPlayed runs for each new non-null event in the active slot, and not when the slot is
    // empty.
    LaunchedEffect(playing) { playing?.let(onEventPlayed) }

    val focusEvents: () -> Unit = {
        scope.launch {
            // The 100 ms gives the list time to compose and register its requesters before one is
            // asked for focus.
            delay(100)
            runCatching {
                (eventFocusRequesters[lastFocusedCat.intValue to lastFocusedEv.intValue] ?: eventFocusRequesters[0 to 0])!!.requestFocus()
            }
        }
    }
    // Shows the list, closes the menu and tab, restarts the auto-hide timer, then focuses an
    // event.
    val openBottomMenuAndFocus: () -> Unit = {
        updateGridLayout(isUiVisible, showSideMenu, showSmallTab, lastInteractionTime)
        focusEvents()
    }
    // Used when the exit dialog is cancelled: the list and menu close and the active slot takes
    // the focus.
    val hideUiAndFocusGrid: () -> Unit = {
        isUiVisible.value = false
        showSideMenu.value = false
        scope.launch { requestSlotFocusAfterDelay(slotFocusRequesters, activeSlot) }
    }
    val onSlotClicked: (Int) -> Unit = {
        handleEventosClick(isMobileVertical, openBottomMenuAndFocus, lastInteractionTime, activeSlot, multiScreenMode, isPresenting, showSideMenu, showSmallTab, it)
    }
    // Empty while loading and after a failed load.
    val categories = liveData.value?.categorias.orEmpty()
    // The events are presented once they are there: the list, then the side menu, then the small tab.
    LaunchedEffect(categories.isNotEmpty()) {
        // Keyed on a Boolean, so it runs once when the categories first arrive and again only if
        // they empty and return.
        if (categories.isNotEmpty()) {
            focusEvents()
            runAutoHideSequence(isPresenting, isUiVisible, showSideMenu, showSmallTab)
        }
    }

    // Disabled while the dialog is open, so a back press then reaches the dialog, whose dismissal
    // counts as cancelling.
    BackHandler(enabled = !showExitDialog.value) {
        showExitDialog.value = true
        // Waits for the dialog to compose before focusing its confirm button. If the requester is
        // not attached yet, runCatching keeps the failure silent.
        scope.launch { delay(100); runCatching { confirmExitFocus.requestFocus() } }
    }

    // Built from the same state objects as the screen, so what the D-pad changes is what the
    // screen shows.
    val keyHandler = EventosScreenKeyHandler(
        scope, openBottomMenuAndFocus, slotFocusRequesters, showExitDialog, isPresenting, lastInteractionTime, isUiVisible,
        showSideMenu, showSmallTab, sideMenuFocusRequesters, multiScreenMode, activeSlot
    )
    // The root is focusable, so the key handler can still receive keys when no slot or card holds
    // the focus. Keys from focused children reach this modifier too.
    Box(modifier = Modifier.fillMaxSize().background(Color.Black).onKeyEvent(keyHandler).focusRequester(rootFocus).focusable()) {
        if (isMobileVertical) {
            Column(modifier = Modifier.fillMaxSize()) {
                // A 16:9 box holding slot 0. Taps on it go to detectOrientationTaps.
                Box(modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f).pointerInput(Unit) { detectOrientationTaps(context) }) {
                    SlotContent(0, players, activeEvents, streamErrors)
                }
                EventsHeader(onBack)
                // Shows the error text, a spinner while loading, or the categories in a
                // LazyColumn.
                EventsBody(liveData, loadError, celeste) { LazyColumn { buildEventsList(liveData, celeste.value.toLong(), eventFocusRequesters, scope, players, activeEvents, activeSlot, this) } }
            }
        } else {
            MultiScreenGrid(
                multiScreenMode.intValue, activeSlot.intValue, players, activeEvents, streamErrors, slotFocusRequesters, celeste, onSlotClicked
            ) { updateSlotState(it, activeSlot, lastInteractionTime) }
            // The list slides up from the bottom and back down. The auto-hide effect and
            // hideUiAndFocusGrid toggle it through isUiVisible.
            AnimatedVisibility(
                visible = isUiVisible.value, modifier = Modifier.align(Alignment.BottomCenter),
                enter = slideInVertically { it }, exit = slideOutVertically { it }
            ) {
                Column(modifier = Modifier.fillMaxWidth().background(Color.Black.copy(alpha = 0.85f)).padding(8.dp)) {
                    EventsHeader(onBack)
                    EventsBody(liveData, loadError, celeste) {
                        val row = EventCategoryItem(
                            categories, celeste, eventFocusRequesters, scope, players, lastFocusedCat, lastFocusedEv, activeEvents,
                            isPresenting, lastInteractionTime, activeSlot, isUiVisible, showSideMenu, showSmallTab
                        )
                        // A fixed 170 dp height keeps the list to a strip along the bottom of the
                        // grid.
                        LazyColumn(modifier = Modifier.height(170.dp)) { items(categories.size) { row(this, it) } }
                    }
                }
            }
            AnimatedVisibility(
                visible = showSideMenu.value, modifier = Modifier.align(Alignment.CenterEnd),
                enter = slideInHorizontally { it }, exit = slideOutHorizontally { it }
            ) {
                SideMenuContent(
                    celeste, sideMenuFocusRequesters, players, activeEvents, multiScreenMode.intValue,
                    { multiScreenMode.intValue = it }, { activeSlot.intValue = it }, { showSideMenu.value = it }, { isUiVisible.value = it },
                    focusEvents
                )
            }
            AnimatedVisibility(
                visible = showSmallTab.value && !showSideMenu.value, modifier = Modifier.align(Alignment.CenterEnd),
                enter = slideInHorizontally { it }, exit = slideOutHorizontally { it }
            ) {
                with(EventosSmallTabContent(celeste, showSideMenu, showSmallTab, isUiVisible, lastInteractionTime)) { invoke() }
            }
        }
    }

    if (showExitDialog.value) {
        // Closing the dialog by back or by a tap outside acts like cancelling: the controls hide
        // and the grid takes the focus.
        Dialog(onDismissRequest = { onDialogDismiss(hideUiAndFocusGrid, showExitDialog) }) {
            Column(modifier = Modifier.background(Color(0xFF0B1622), RoundedCornerShape(16.dp))) {
                // ExitDialogContent yields a ColumnScope content, which is run here on this
                // Column.
                ExitDialogContent(hideUiAndFocusGrid, onBack, confirmExitFocus, celeste, showExitDialog)(this)
            }
        }
    }
}

@Composable
private fun EventsHeader(onBack: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack) { backIcon() }
        Text("Eventos", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun EventsBody(liveData: State<LiveTvResponse?>, loadError: State<String?>, celeste: Color, content: @Composable () -> Unit) {
    when {
        // An error wins over the loading state, because the error check comes first.
        loadError.value != null -> Text("No se pudieron cargar los eventos", color = Color.White, modifier = Modifier.padding(12.dp))
        liveData.value == null -> CircularProgressIndicator(color = celeste, modifier = Modifier.padding(12.dp))
        else -> content()
    }
}

/** The players of the grid: slots 0 1 on top and 2 3 below, as many as the layout shows; the active one is framed. */
@Composable
fun MultiScreenGrid(
    multiScreenMode: Int,
    activeSlot: Int,
    players: List<ExoPlayer>,
    activeEvents: SnapshotStateList<LiveTvChannel?>,
    streamErrors: SnapshotStateList<String?>,
    slotFocusRequesters: List<FocusRequester>,
    celeste: Color,
    onSlotClicked: (Int) -> Unit,
    onSlotFocused: (Int) -> Unit
) {
    // Example: mode 3 gives 2 rows, 2 columns and slots [0, 1, 2]. Mode 1 gives a single cell.
    val columns = gridColumnsForIndex(multiScreenMode)
    val slots = visibleSlotsForIndex(multiScreenMode)
    Column(modifier = Modifier.fillMaxSize()) {
        for (row in 0 until gridRowsForIndex(multiScreenMode)) {
            Row(modifier = Modifier.weight(1f).fillMaxWidth()) {
                for (col in 0 until columns) {
                    // Slots are numbered row by row, so slot 2 is the bottom left.
                    val slot = row * columns + col
                    if (slot !in slots) {
                        // An empty weighted cell keeps slot 2 at half width when only three slots
                        // show.
                        Spacer(Modifier.weight(1f))
                        continue
                    }
                    Box(
                        modifier = Modifier.weight(1f).fillMaxHeight().padding(2.dp)
                            .border(2.dp, if (slot == activeSlot && slots.size > 1) celeste else Color.Transparent)
                            .focusRequester(slotFocusRequesters[slot])
                            .onFocusChanged { onSlotFocusChanged(onSlotFocused, slot, it) }
                            .onKeyEvent(SlotKeyClickHandler(onSlotClicked, slot))
                            .focusable()
                            .pointerInput(slot) { SlotTapDetector(onSlotClicked, slot).invoke(this) }
                    ) {
                        SlotContent(slot, players, activeEvents, streamErrors)
                    }
                }
            }
        }
    }
}

/** One slot: its player and event, or what to do while it is empty; a failing stream shows it reconnects, then that it is offline. */
@Composable
private fun SlotContent(slot: Int, players: List<ExoPlayer>, activeEvents: SnapshotStateList<LiveTvChannel?>, streamErrors: SnapshotStateList<String?>) {
    Box(modifier = Modifier.fillMaxSize().background(Color(0xFF050B18))) {
        val event = activeEvents[slot]
        // Slots are shown to the user from 1, so slot 0 reads "Pantalla 1".
        if (event == null) {
            Text("Pantalla ${slot + 1}: elige un evento", color = Color.Gray, fontSize = 13.sp, modifier = Modifier.align(Alignment.Center))
        } else {
            StableVideoPlayer(players[slot], Modifier.fillMaxSize())
            Text(event.nombre, color = Color.White, fontSize = 12.sp, modifier = Modifier.align(Alignment.TopStart).background(Color(0x99000000)).padding(6.dp))
        }
        // The stream state is drawn on top of the player or the empty message. Any other value
        // shows nothing.
        when (streamErrors[slot]) {
            "reconnecting" -> Text("Reconectando…", color = Color.White, modifier = Modifier.align(Alignment.Center).background(Color(0x99000000)).padding(8.dp))
            "offline" -> Text("Evento fuera de línea", color = Color.White, modifier = Modifier.align(Alignment.Center).background(Color(0x99000000)).padding(8.dp))
        }
    }
}

/** A player's view that keeps its PlayerView across recompositions and follows the player it is given. */
@Composable
fun StableVideoPlayer(exoPlayer: ExoPlayer, modifier: Modifier = Modifier) {
    // factory makes the PlayerView once. update runs on each recomposition and rebinds only when
    // the player differs.
    AndroidView(factory = { createInlinePlayerView(exoPlayer, it) }, update = { syncPlayerToView(exoPlayer, it) }, modifier = modifier)
}

/** One category: its name, then its events in a row. */
@Composable
fun EventCategoryRow(
    catIdx: Int,
    cat: LiveTvCategory,
    celeste: Color,
    eventFocusRequesters: MutableMap<Pair<Int, Int>, FocusRequester>,
    onFocusCategory: (Int) -> Unit,
    onSlotClick: (LiveTvChannel) -> Unit
) {
    val rowState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    Column(modifier = Modifier.padding(vertical = 4.dp)) {
        Text(cat.nombre, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 8.dp, bottom = 4.dp))
        LazyRow(state = rowState, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The key joins the index and the url, so the same url twice in one category still
            // gets distinct keys.
            items(cat.contenido.size, key = EventCategoryItemKey({ i, ev -> "$i-${ev.url_video}" }, cat.contenido), contentType = EventCategoryContentType(cat.contenido)) {
                EventCategoryItem(this, it, cat.contenido, eventFocusRequesters, catIdx, celeste, onSlotClick, onFocusCategory, scope, rowState)
            }
        }
    }
}

/** An event: poster, name and what it shows; it grows and is framed while it has the focus. */
@Composable
fun EventCard(event: LiveTvChannel, highlightColor: Color, focusRequester: FocusRequester, onClick: () -> Unit, onFocus: () -> Unit) {
    // The same interaction source goes to clickable, so it reports the focus that the clickable
    // node receives.
    val source = remember { MutableInteractionSource() }
    val focused = source.collectIsFocusedAsState().value
    val scale = animateFloatAsState(if (focused) 1.05f else 1f, label = "eventCard")
    Column(
        modifier = Modifier.width(160.dp).graphicsLayer { applyCardGraphicsLayer(scale, this) }
            .background(Color(0xFF0D1B2A), RoundedCornerShape(8.dp))
            .border(2.dp, if (focused) highlightColor else Color.Transparent, RoundedCornerShape(8.dp))
            .focusRequester(focusRequester)
            .onFocusChanged { onEventCardFocus(onFocus, it) }
            .clickable(interactionSource = source, indication = null, onClick = onClick)
            .padding(6.dp)
    ) {
        AsyncImage(model = event.poster, contentDescription = null, modifier = Modifier.fillMaxWidth().height(80.dp))
        Text(event.nombre, color = Color.White, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        // epg_ahora is shown cut to one line.
        Text(event.epg_ahora, color = Color.Gray, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/** A choice of the side menu: its number of screens drawn as that many boxes. */
@Composable
fun LayoutOptionIcon(count: Int, selected: Boolean, celeste: Color, modifier: Modifier, onClick: () -> Unit) {
    val source = remember { MutableInteractionSource() }
    val focused = source.collectIsFocusedAsState().value
    Column(
        modifier = modifier
            .border(2.dp, if (focused) Color.White else if (selected) celeste else Color(0xFF333333), RoundedCornerShape(8.dp))
            .clickable(interactionSource = source, indication = null, onClick = onClick)
            .padding(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            for (row in 0 until gridRowsForIndex(count)) {
                Row(horizontalArrangement = Arrangement.spacedBy(2.dp)) {
                    for (col in 0 until gridColumnsForIndex(count)) {
                        // Example: count 3 draws a 2 by 2 grid of boxes whose fourth box is
                        // transparent.
                        val shown = row * gridColumnsForIndex(count) + col < slotCountForLayout(count)
                        Box(Modifier.size(14.dp, 10.dp).background(if (!shown) Color.Transparent else if (selected) celeste else Color.Gray))
                    }
                }
            }
        }
        // "1 pantalla" is singular, and every other count uses "pantallas".
        Text(if (count == 1) "1 pantalla" else "$count pantallas", color = Color.White, fontSize = 11.sp)
    }
}

/**
 * Sets the grid to count players: slots beyond it stop and are emptied, the first slot becomes
 * the active one, then onDone runs.
 */
fun applyLayoutChange(
    count: Int,
    activeEvents: SnapshotStateList<LiveTvChannel?>,
    players: List<ExoPlayer>,
    setMode: (Int) -> Unit,
    setSlot: (Int) -> Unit,
    onDone: () -> Unit
) {
    // Example: count 2 stops, clears and empties slots 2 and 3. Count 4 touches nothing. A count
    // below 1 is clamped to 1, so slots 1 to 3 are emptied.
    for (slot in slotCountForLayout(count) until players.size) {
        players[slot].stop()
        players[slot].clearMediaItems()
        activeEvents[slot] = null
    }
    // The stored mode is the clamped count, so it always lies between 1 and 4.
    setMode(slotCountForLayout(count))
    // Always slot 0, whatever the count.
    setSlot(resolveIndex(0))
    onDone()
}

// The grid's shape for a layout of 1 to 4 players.
fun slotCountForLayout(mode: Int): Int = mode.coerceIn(1, MAX_SLOTS)
/**
 * 1 gives 1 row. 2 gives 1 row of 2. 3 and 4 give 2 rows of 2, and with 3 the last cell stays
 * empty.
 */
fun gridRowsForIndex(mode: Int): Int = if (slotCountForLayout(mode) > 2) 2 else 1
fun gridColumnsForIndex(mode: Int): Int = if (slotCountForLayout(mode) == 1) 1 else 2
/**
 * Example: mode 0 is clamped to 1 and gives [0], while mode 4 gives [0, 1, 2, 3].
 */
fun visibleSlotsForIndex(mode: Int): List<Int> = (0..slotIndexForCount(mode)).toList()
fun slotIndexForCount(mode: Int): Int = slotCountForLayout(mode) - 1
/**
 * Clamps any index into 0..3, the range of the slot lists.
 */
fun resolveIndex(slot: Int): Int = slot.coerceIn(0, MAX_SLOTS - 1)

// Callbacks handed to a caller with nothing to do on that text: they hold no state, so nothing changes.
fun onEventTitleChanged(title: String): Any = Unit
fun onTextEntered(text: String): Any = Unit

@Composable
fun showEventosScreen(apiUrl: String, onBack: () -> Unit, onError: (String?) -> Unit, onEventPlayed: (LiveTvChannel) -> Unit, changed: Int, default: Int): Any =
    EventosScreen(apiUrl, onBack, onError, onEventPlayed)

@Composable
fun drawEventCard(event: LiveTvChannel, highlightColor: Long, focusRequester: FocusRequester, onClick: () -> Unit, onFocus: () -> Unit, changed: Int): Any =
    EventCard(event, Color(highlightColor.toULong()), focusRequester, onClick, onFocus)

@Composable
fun renderStableVideoPlayer(exoPlayer: ExoPlayer, modifier: Modifier, changed: Int, default: Int): Any = StableVideoPlayer(exoPlayer, modifier)

/**
 * Compares by identity and assigns only when the player differs, so recompositions with the same
 * player leave the view alone.
 */
fun syncPlayerToView(player: ExoPlayer, view: PlayerView): Any {
    if (view.player !== player) view.player = player
    return Unit
}

fun applyCardGraphicsLayer(scale: State<Float>, layer: GraphicsLayerScope): Any = scaleLayer(scale, layer)

/**
 * Only gaining focus calls onFocus. Losing it does nothing.
 */
fun onEventCardFocus(onFocus: () -> Unit, state: FocusState): Any {
    if (state.isFocused) onFocus()
    return Unit
}

/** The phone's list of categories (slot 0 only). */
fun buildEventsList(
    liveData: MutableState<LiveTvResponse?>, celeste: Long, eventFocusRequesters: MutableMap<Pair<Int, Int>, FocusRequester>, scope: CoroutineScope,
    players: List<ExoPlayer>, activeEvents: SnapshotStateList<LiveTvChannel?>, activeSlot: MutableIntState, lazyScope: LazyListScope
): Any {
    // Reads the categories each time the LazyColumn content runs, so the list shows whatever is
    // loaded at that moment.
    val categories = liveData.value?.categorias.orEmpty()
    val row = EventCategoryItemContent(categories, Color(celeste.toULong()), eventFocusRequesters, scope, players, activeEvents, activeSlot)
    lazyScope.items(categories.size) { row(this, it) }
    return Unit
}

/**
 * DisposableEffect calls the returned result's dispose when the effect leaves the composition.
 */
fun registerEventsEffect(players: List<ExoPlayer>, effect: DisposableEffectScope): DisposableEffectResult = PlayerReleaseResult(players)

/** One reconnecting listener per slot; leaving removes them and hands the orientation back. */
fun observeEventosEffect(
    players: List<ExoPlayer>, streamErrors: SnapshotStateList<String?>, isMobileVertical: Boolean, onError: (String?) -> Unit,
    scope: CoroutineScope, activeSlot: MutableIntState, activeEvents: SnapshotStateList<LiveTvChannel?>, context: Context,
    effect: DisposableEffectScope
): DisposableEffectResult {
    // Listener i gets slot index i together with players[i], so each one writes only its own entry
    // of streamErrors.
    val listeners = players.mapIndexed { i, player ->
        ErrorAwarePlayerListener(streamErrors, i, isMobileVertical, onError, scope, activeSlot, activeEvents, player).also { player.addListener(it) }
    }
    // The returned result is given the same players and listeners, so the ones that were added can
    // be removed on dispose.
    return RemoveListenersResult(players, context, listeners)
}

/** A click on a slot makes it the active one and opens the events for it; on a phone upright only slot 0 plays. */
fun handleEventosClick(
    isMobileVertical: Boolean, openBottomMenuAndFocus: () -> Unit, lastInteractionTime: MutableState<Long>, activeSlot: MutableIntState,
    multiScreenMode: MutableIntState, isPresenting: MutableState<Boolean>, showSideMenu: MutableState<Boolean>,
    showSmallTab: MutableState<Boolean>, slot: Int
): Any {
    // The first slot click ends the presentation, which allows auto-hide to start.
    isPresenting.value = false
    lastInteractionTime.value = System.currentTimeMillis()
    // Example: with 2 slots shown, a click on slot 3 gives resolveIndex(3) = 3, capped at
    // slotIndexForCount(2) = 1. Upright, the slot is always 0.
    activeSlot.intValue = if (isMobileVertical) 0 else resolveIndex(slot).coerceAtMost(slotIndexForCount(multiScreenMode.intValue))
    showSideMenu.value = false
    showSmallTab.value = false
    // Runs last, so the list opens with the new active slot and the timer just restarted.
    openBottomMenuAndFocus()
    return Unit
}

/** A slot that takes the focus becomes the active one. */
fun updateSlotState(slot: Int, activeSlot: MutableIntState, lastInteractionTime: MutableState<Long>): Any {
    // No clamping here, because only a slot that is shown can take the focus.
    activeSlot.intValue = slot
    lastInteractionTime.value = System.currentTimeMillis()
    return Unit
}

fun onSlotFocusChanged(onSlotFocused: (Int) -> Unit, slot: Int, state: FocusState): Any {
    // Only gaining focus makes a slot active.
    if (state.isFocused) onSlotFocused(slot)
    return Unit
}

@JvmName("onSlotTap")
fun onSlotTap(onSlotClicked: (Int) -> Unit, slot: Int, offset: Offset?): Any {
    // The tap position is not used, and any tap counts as a click on the slot.
    onSlotClicked(slot)
    return Unit
}

/** The side menu opens (the small tab's tap). */
fun updateGridState(showSideMenu: MutableState<Boolean>, showSmallTab: MutableState<Boolean>, isUiVisible: MutableState<Boolean>, lastInteractionTime: MutableState<Long>): Any {
    // Delegates to the small tab's own tap handler, so a tap here opens the side menu the same way
    // as tapping the tab.
    EventosSmallTabContent.showSideMenuOnTap(showSideMenu, showSmallTab, isUiVisible, lastInteractionTime)
    return Unit
}

/** The events list opens over the grid, and the side menu and small tab go. */
fun updateGridLayout(isUiVisible: MutableState<Boolean>, showSideMenu: MutableState<Boolean>, showSmallTab: MutableState<Boolean>, lastInteractionTime: MutableState<Long>): Any {
    isUiVisible.value = true
    showSideMenu.value = false
    showSmallTab.value = false
    // Restarting the timer gives the list a full eight seconds before auto-hide.
    lastInteractionTime.value = System.currentTimeMillis()
    return Unit
}

/** On a phone, a tap on the events turns them to landscape. */
@JvmName("onTap")
fun onEventosTap(context: Context, offset: Offset?): Any {
    // Fixes the activity to the two landscape orientations, following the sensor between them.
    context.setActivityOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
    return Unit
}

/**
 * Acts like a tap at the origin, and the position does not matter.
 */
fun onContextClick(context: Context): Any = onEventosTap(context, Offset.Zero)

// The exit dialog: each button closes it first, then cancels (hides the controls) or leaves.
fun onDialogDismiss(hideUiAndFocusGrid: () -> Unit, showExitDialog: MutableState<Boolean>): Any = onPrimaryAction(hideUiAndFocusGrid, showExitDialog)
/**
 * The dialog closes before the action runs, so the action never runs with the dialog still
 * showing.
 */
fun onPrimaryAction(hideUiAndFocusGrid: () -> Unit, showExitDialog: MutableState<Boolean>): Any {
    showExitDialog.value = false
    hideUiAndFocusGrid()
    return Unit
}
/**
 * Leaving uses the same path, with onBack in place of hiding the controls.
 */
fun onSecondaryAction(onBack: () -> Unit, showExitDialog: MutableState<Boolean>): Any = onPrimaryAction(onBack, showExitDialog)

// The side menu's four choices (SideMenuContent): the layout, then the menu closes and the focus returns.
private fun onSlotClick(
    count: Int, activeEvents: SnapshotStateList<LiveTvChannel?>, players: List<ExoPlayer>, multiScreenMode: MutableIntState, activeSlot: MutableIntState,
    restoreMainFocus: () -> Unit, showSideMenu: MutableState<Boolean>, isUiVisible: MutableState<Boolean>
): Any {
    // The layout changes first, then the menu closes, the list shows and the saved event takes the
    // focus again.
    applyLayoutChange(count, activeEvents, players, { multiScreenMode.intValue = it }, { activeSlot.intValue = it }) {
        onFirstSlotDismiss(restoreMainFocus, showSideMenu, isUiVisible)
    }
    return Unit
}
/**
 * Each of these four choices passes its own number of screens, from 1 to 4.
 */
fun onFirstSlotClick(e: SnapshotStateList<LiveTvChannel?>, p: List<ExoPlayer>, m: MutableIntState, s: MutableIntState, f: () -> Unit, menu: MutableState<Boolean>, ui: MutableState<Boolean>) = onSlotClick(1, e, p, m, s, f, menu, ui)
fun onSecondSlotClick(e: SnapshotStateList<LiveTvChannel?>, p: List<ExoPlayer>, m: MutableIntState, s: MutableIntState, f: () -> Unit, menu: MutableState<Boolean>, ui: MutableState<Boolean>) = onSlotClick(2, e, p, m, s, f, menu, ui)
fun onThirdSlotClick(e: SnapshotStateList<LiveTvChannel?>, p: List<ExoPlayer>, m: MutableIntState, s: MutableIntState, f: () -> Unit, menu: MutableState<Boolean>, ui: MutableState<Boolean>) = onSlotClick(3, e, p, m, s, f, menu, ui)
fun onFourthSlotClick(e: SnapshotStateList<LiveTvChannel?>, p: List<ExoPlayer>, m: MutableIntState, s: MutableIntState, f: () -> Unit, menu: MutableState<Boolean>, ui: MutableState<Boolean>) = onSlotClick(4, e, p, m, s, f, menu, ui)
/**
 * Closes the menu and shows the list before restoring focus, so the event requesters are composed
 * by the time focusEvents asks after its delay.
 */
fun onFirstSlotDismiss(restoreMainFocus: () -> Unit, showSideMenu: MutableState<Boolean>, isUiVisible: MutableState<Boolean>): Any {
    showSideMenu.value = false
    isUiVisible.value = true
    restoreMainFocus()
    return Unit
}
/**
 * All four choices end the same way.
 */
fun onSecondSlotDismiss(f: () -> Unit, menu: MutableState<Boolean>, ui: MutableState<Boolean>) = onFirstSlotDismiss(f, menu, ui)
fun onThirdSlotDismiss(f: () -> Unit, menu: MutableState<Boolean>, ui: MutableState<Boolean>) = onFirstSlotDismiss(f, menu, ui)
fun onFourthSlotDismiss(f: () -> Unit, menu: MutableState<Boolean>, ui: MutableState<Boolean>) = onFirstSlotDismiss(f, menu, ui)
// Each choice's two setters: the layout (odd ones) and the active slot (even ones).
fun setFirstSlotIndex(state: MutableIntState, value: Int): Any = setSelectedIndex(state, value)
/**
 * Every setter passes its state and value straight to setSelectedIndex.
 */
fun setSecondSlotIndex(state: MutableIntState, value: Int): Any = setSelectedIndex(state, value)
fun setThirdSlotIndex(state: MutableIntState, value: Int): Any = setSelectedIndex(state, value)
fun setFourthSlotIndex(state: MutableIntState, value: Int): Any = setSelectedIndex(state, value)
fun setFifthSlotIndex(state: MutableIntState, value: Int): Any = setSelectedIndex(state, value)
fun setSixthSlotIndex(state: MutableIntState, value: Int): Any = setSelectedIndex(state, value)
fun setSeventhSlotIndex(state: MutableIntState, value: Int): Any = setSelectedIndex(state, value)
fun setEighthSlotIndex(state: MutableIntState, value: Int): Any = setSelectedIndex(state, value)
