/*
 * Shows a section's name above its subsection cards, reports the chosen one through
 * onSubsectionClick, and sends the back key to onBack. SubsectionsScreen owns the shared state: a
 * selected index, the row's scroll state and a coroutine scope. It passes that state to
 * addSubsectionItems in portrait or addSubsectionRowItems in landscape, and each emits one
 * SubsectionCard per subsection. In portrait a click moves the selection; in landscape focus moves
 * it and scrolls the row. Both builders key items by cve and pass the accent colour as packed bits
 * that each card turns back into a Color.
 */
package com.zalvatro.app

import android.content.res.Configuration
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.rememberAsyncImagePainter
import com.zalvatro.v6.network.SectionItem
import com.zalvatro.v6.network.SubsectionItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** A section's subsections as cards: a list in portrait, a row in landscape; a click opens one. */
@Composable
fun SubsectionsScreen(section: SectionItem, onSubsectionClick: (SubsectionItem) -> Unit, onBack: () -> Unit) {
    // Accent for card tints and borders; it leaves this function as its packed ULong bits
    // converted to Long, and Color(color.toULong()) restores the same colour.
    val celeste = Color(0xFF00E5FF)
    // Read from the current configuration, so a configuration change that reaches composition
    // switches between the column and the row.
    val isPortrait = LocalConfiguration.current.orientation == Configuration.ORIENTATION_PORTRAIT
    // A null subsection list becomes empty, which leaves only the title and spacer on screen.
    val items = section.subsections.orEmpty()
    // Starts at 0, so the first card is outlined before any input; held by remember, it is lost if
    // the activity is recreated.
    val selectedIndex = remember { mutableIntStateOf(0) }
    val focusRequesters = remember { mutableMapOf<Int, FocusRequester>() }
    // Only the landscape row is bound to this state, because it is the layout that scrolls to the
    // focused card.
    val listState = rememberLazyListState()
    // Scope tied to this composition, used to launch the row's scroll animation from a focus
    // callback, which cannot suspend.
    val scope = rememberCoroutineScope()
    // While this screen is composed, the system back press is taken here and routed to onBack
    // instead of the default handling.
    BackHandler { invokeBack(onBack) }
    // The gradient centre and radius are fixed pixel values, so where the light falls depends on
    // the screen's size.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.radialGradient(colors = listOf(Color(0xFF0A1B4A), Color(0xFF010410)), center = Offset(1000f, 500f), radius = 2000f))
            .padding(vertical = 40.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(section.name, color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(30.dp))
        if (isPortrait) {
            LazyColumn(contentPadding = PaddingValues(horizontal = 30.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                // The builder gets this LazyListScope as a plain argument, so it can add items
                // without being a lambda with receiver.
                addSubsectionItems(items, celeste.value.toLong(), onSubsectionClick, selectedIndex, this)
            }
        } else {
            LazyRow(state = listState, contentPadding = PaddingValues(horizontal = 50.dp), horizontalArrangement = Arrangement.spacedBy(30.dp)) {
                // Same inputs as portrait, plus the scroll state and scope the row needs to bring
                // a focused card into view.
                addSubsectionRowItems(items, focusRequesters, celeste.value.toLong(), scope, listState, onSubsectionClick, selectedIndex, this)
            }
        }
    }
}

/**
 * Scale follows focus only, growing to 1.08, while full opacity and the outline follow either
 * selection or focus; a card that is neither fades to 0.75 alpha with no border.
 */
@Composable
fun SubsectionCard(item: SubsectionItem, color: Color, isSelected: Boolean, isFocused: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // The State objects, not their values, go to applyGraphicsLayer, so they are read inside the
    // layer block, where a change redraws the layer without recomposing the card.
    val scale = animateFloatAsState(if (isFocused) 1.08f else 1f, label = "subsection_scale")
    val alpha = animateFloatAsState(if (isSelected || isFocused) 1f else 0.75f, label = "subsection_alpha")
    val shape = RoundedCornerShape(16.dp)
    // Clip comes before background and click handling so both stay inside the rounded shape, and
    // padding is last so it spaces the content within the border.
    Column(
        modifier = modifier
            .graphicsLayer { applyGraphicsLayer(scale, alpha, this) }
            .clip(shape)
            .background(if (isFocused) color.copy(alpha = 0.25f) else Color.White.copy(alpha = 0.08f))
            .border(2.dp, if (isSelected || isFocused) color else Color.Transparent, shape)
            .clickable(onClick = onClick)
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Coil loads the logo asynchronously from its URL; the image has no content description.
        Image(rememberAsyncImagePainter(item.logo_url), contentDescription = null, modifier = Modifier.size(72.dp))
        Text(item.name, color = Color.White, fontSize = 18.sp, textAlign = TextAlign.Center)
    }
}

/** Portrait: one full-width card per subsection. */
fun addSubsectionItems(items: List<SubsectionItem>, color: Long, onPick: (SubsectionItem) -> Unit, selectedIndex: MutableIntState, scope: LazyListScope): Any {
    // Keys come from subsectionKey, so each card's remembered focus flag follows its subsection
    // rather than its position.
    scope.itemsIndexed(items, key = { index, item -> subsectionKey(index, item) }) { index, item ->
        val focused = remember { mutableStateOf(false) }
        // In portrait the focus flag only changes the card's look; it does not move the selection.
        SubsectionCard(item, Color(color.toULong()), selectedIndex.intValue == index, focused.value, Modifier.fillMaxWidth().onFocusChanged { focused.value = it.isFocused }) {
            // The index is stored before onPick runs, so the outline moves to this card on the
            // next recomposition.
            selectedIndex.intValue = index
            onPick(item)
        }
    }
    // Returns Unit as Any; the caller ignores the value.
    return Unit
}

/** Landscape: a row of cards; the focused one is selected and scrolled into view. */
fun addSubsectionRowItems(
    items: List<SubsectionItem>,
    focusRequesters: MutableMap<Int, FocusRequester>,
    color: Long,
    coroutineScope: CoroutineScope,
    listState: LazyListState,
    onPick: (SubsectionItem) -> Unit,
    selectedIndex: MutableIntState,
    scope: LazyListScope
): Any {
    scope.itemsIndexed(items, key = { index, item -> subsectionKey(index, item) }) { index, item ->
        val requester = remember { FocusRequester() }
        // Every composition of a card stores its requester under the card's index, replacing any
        // earlier one at that index.
        focusRequesters[index] = requester
        val focused = remember { mutableStateOf(false) }
        // Clicking only calls onPick; in this layout the selected index comes from focus.
        SubsectionCard(
            item, Color(color.toULong()), selectedIndex.intValue == index, focused.value,
            Modifier.width(220.dp).focusRequester(requester).onFocusChanged {
                focused.value = it.isFocused
                // Gaining focus selects the card and scrolls the row to it; for example, moving
                // focus to the fourth card sets selectedIndex to 3 and animates to item 3.
                if (it.isFocused) {
                    selectedIndex.intValue = index
                    // Launched in the screen's scope because onFocusChanged runs outside any
                    // coroutine.
                    coroutineScope.launch { listState.animateScrollToItem(index) }
                }
            }
        ) { onPick(item) }
    }
    return Unit
}

/**
 * Keys by the subsection's cve and ignores position, so every cve in one list must be distinct,
 * since a lazy list rejects repeated keys.
 */
fun subsectionKey(position: Int, item: SubsectionItem): Any = item.cve

/**
 * Called inside the graphicsLayer block, so the State reads happen when the layer is drawn; one
 * scale value is applied to both axes.
 */
fun applyGraphicsLayer(scale: State<Float>, alpha: State<Float>, scope: GraphicsLayerScope): Any {
    scope.scaleX = scale.value
    scope.scaleY = scale.value
    scope.alpha = alpha.value
    return Unit
}

/**
 * Lets BackHandler's lambda call onBack; the Any result is discarded.
 */
fun invokeBack(onBack: () -> Unit): Any = onBack()

/**
 * Forwards the section and both callbacks to SubsectionsScreen.
 */
@Composable
fun recomposeSubsectionsScreen(section: SectionItem, onSubsectionClick: (SubsectionItem) -> Unit, onBack: () -> Unit, changed: Int): Any =
    SubsectionsScreen(section, onSubsectionClick, onBack)

/**
 * Rebuilds the Color from its packed bits, as the list builders do, and forwards the rest to
 * SubsectionCard.
 */
@Composable
fun recomposeSubsectionCard(item: SubsectionItem, color: Long, isSelected: Boolean, isFocused: Boolean, modifier: Modifier, onClick: () -> Unit, changed: Int, default: Int): Any =
    SubsectionCard(item, Color(color.toULong()), isSelected, isFocused, modifier, onClick)
