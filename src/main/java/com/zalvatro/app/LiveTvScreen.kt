/*
 * Builds the live TV screen in Compose. A channel catalogue is fetched for the given URL and shown
 * as categories and then channel lists, and the chosen channel plays in one shared ExoPlayer. A
 * split view instead shows up to four panes, each with its own player. All screen state lives in
 * MutableState holders created in LiveTvScreen and passed by reference to key handlers, list
 * builders and the top-level helpers below, which read and write them directly; writing a holder
 * recomposes the screen and restarts the effects keyed on it. Entering split mode stops the shared
 * player before pane players are made, and leaving releases every pane player before the shared
 * player is prepared again.
 */
package com.zalvatro.app

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.widget.FrameLayout
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import coil.compose.AsyncImage
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zalvatro.v6.CategoryTabs
import com.zalvatro.v6.LiveTvItemContent
import com.zalvatro.v6.LiveTvKeyHandler
import com.zalvatro.v6.LiveTvPlayerListener
import com.zalvatro.v6.PlayerViewContent
import com.zalvatro.v6.SplitKeyHandler
import com.zalvatro.v6.SplitMenuAnimatedContent
import com.zalvatro.v6.createSplitPlayer
import com.zalvatro.v6.LiveTvBackIcon
import com.zalvatro.v6.NoTabIndicator
import com.zalvatro.v6.loadStreamFn
import com.zalvatro.v6.network.LiveTvCategory
import com.zalvatro.v6.network.LiveTvChannel
import com.zalvatro.v6.network.LiveTvResponse
import com.zalvatro.v6.network.RetrofitClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/** Favourite channels follow the server's categories, as one more, when there are any. */
private const val FAVORITES_NAME = "Favoritos"

/**
 * Live TV: categories, then their channels; a chosen channel plays full screen with an overlay of
 * what is on now and next. Long press keeps a channel among the favourites. DPAD_RIGHT with the
 * overlay hidden splits the screen into up to four channels (LiveTvKeyHandler).
 */
@Composable
fun LiveTvScreen(apiUrl: String, onBack: () -> Unit, onError: (String?) -> Unit = {}, onChannelPlayed: (LiveTvChannel) -> Unit = {}) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // One accent colour for the whole screen. List builders receive it as its packed value,
    // `celeste.value.toLong()`, and rebuild it with `Color(color.toULong())`, which keeps the same
    // bits.
    val celeste = Color(0xFF00E5FF)
    val gson = remember { Gson() }
    // Favourites are kept in their own private preferences file, under the key that
    // readFavoriteChannels reads.
    val liveFavsPrefs = remember { context.getSharedPreferences("SuperTV_LiveFavs", Context.MODE_PRIVATE) }

    // Null means the catalogue has not arrived. The panel checks loadError first, so a failed
    // fetch shows its message instead of a spinner that never ends.
    val liveData = remember { mutableStateOf<LiveTvResponse?>(null) }
    val loadError = remember { mutableStateOf<String?>(null) }
    // Read only once, at first composition. After that this holder is the source for the
    // favourites category, and it is passed to the row builders and the toggle action.
    val favoriteChannels = remember { mutableStateOf(readFavoriteChannels(liveFavsPrefs, gson)) }
    // Indexes displayCategories rather than the server list, so the favourites category, when
    // shown, is selected by index `categories.size`.
    val selectedCategoryIndex = remember { mutableStateOf(0) }
    val currentUiMode = remember { mutableStateOf(TvUiMode.CATEGORIES) }
    val playingChannel = remember { mutableStateOf<LiveTvChannel?>(null) }
    val focusedChannel = remember { mutableStateOf<LiveTvChannel?>(null) }
    // A counter whose value means nothing; only its change matters. Each increment restarts the
    // overlay's hide timer.
    val interactionTrigger = remember { mutableStateOf(0) }
    val isUiVisible = remember { mutableStateOf(true) }
    val showExitDialog = remember { mutableStateOf(false) }
    val playerMode = remember { mutableStateOf(LiveTvPlayerMode.NORMAL) }
    val channelState = remember { mutableStateOf(ChannelState.LOADING) }
    // Shared with LiveTvPlayerListener and reset to 0 whenever a new channel is chosen.
    val silentRetryCount = remember { mutableStateOf(0) }
    // Panes in display order. splitAudioIndex and splitSelectedIndex are positions in this list
    // and must stay below its size, which removeSplitChannel restores after a removal.
    val splitChannels = remember { mutableStateOf<List<LiveTvSplitChannel>>(emptyList()) }
    val splitAudioIndex = remember { mutableStateOf(0) }
    val splitSelectedIndex = remember { mutableStateOf(0) }
    val splitShowingChannelList = remember { mutableStateOf(false) }
    val splitLayout = remember { mutableStateOf(LiveTvSplitLayout.EQUAL_2) }
    val splitShowMenu = remember { mutableStateOf(false) }
    val splitListState = rememberLazyListState()
    val rootFocus = remember { FocusRequester() }
    val splitListFocusRequester = remember { FocusRequester() }
    // Keyed by category index. The focus effect looks up the selected index here and falls back to
    // rootFocus when nothing is stored for it.
    val categoryFocusRequesters = remember { mutableMapOf<Int, FocusRequester>() }
    val listFocus = remember { FocusRequester() }

    // The full-screen player is made once and kept across recompositions. Split mode stops it but
    // does not release it, so exitSplitMode can prepare it again.
    val exoPlayer = remember { createSplitPlayer(context) }
    DisposableEffect(exoPlayer) {
        // The listener shares channelState, silentRetryCount, playerMode and playingChannel with
        // the screen, so what it writes drives the offline text and the spinner.
        val listener = LiveTvPlayerListener(onError, channelState, silentRetryCount, 2, playerMode, playingChannel, exoPlayer)
        exoPlayer.addListener(listener)
        // The value built here is the effect's disposal result. It receives the player, the
        // listener and the split holders for when the screen leaves composition.
        LiveTvPlayerDisposable(exoPlayer, listener, context, splitChannels, splitShowingChannelList, splitShowMenu)
    }

    // Runs again only when apiUrl changes. On failure liveData stays null and the error text wins
    // in the panel; an exception without a message is stored as "Error".
    LaunchedEffect(apiUrl) {
        try {
            liveData.value = RetrofitClient.api.getLiveTvFromUrl(apiUrl)
        } catch (e: Exception) {
            loadError.value = e.message ?: "Error"
        }
    }

    // A missing `categorias` list counts as empty. Favourites are appended last and only when
    // non-empty. For example, five server categories and two favourites give six entries, with
    // favourites at index 5.
    val categories = liveData.value?.categorias.orEmpty()
    val displayCategories = if (favoriteChannels.value.isEmpty()) categories
        else categories + LiveTvCategory("favs", FAVORITES_NAME, favoriteChannels.value.toList())
    // An index past the end, such as the favourites index after the last favourite is removed,
    // yields no category and so an empty channel list. Both the normal list and the split picker
    // use this list.
    val channels = displayCategories.getOrNull(selectedCategoryIndex.value)?.contenido.orEmpty()

    // A new channel starts with a full retry budget.
    LaunchedEffect(playingChannel.value) {
        // Setting null starts nothing. The effect is keyed on the channel, so assigning a value
        // equal to the current one does not restart it and does not reload the stream.
        playingChannel.value?.let {
            channelState.value = ChannelState.LOADING
            silentRetryCount.value = 0
            loadStreamFn(coroutineScope, it, exoPlayer)
            onChannelPlayed(it)
        }
    }
    // The overlay hides itself a while after the last key, once a channel plays.
    LaunchedEffect(interactionTrigger.value, isUiVisible.value, playingChannel.value) {
        // Any change of the keys cancels a pending delay and starts a new one, so the 8000 ms
        // count from the last interaction. A key press at 0 s and another at 5 s hide the overlay
        // at 13 s. The player mode is only checked, not a key.
        if (isUiVisible.value && playingChannel.value != null && playerMode.value == LiveTvPlayerMode.NORMAL) {
            delay(8000)
            isUiVisible.value = false
        }
    }
    // Focus follows what shows: the list, the split picker, or the screen itself for the keys.
    LaunchedEffect(isUiVisible.value, currentUiMode.value, playerMode.value, splitShowingChannelList.value, displayCategories.size) {
        // The short wait lets newly shown content compose and attach its focus requesters.
        // runCatching absorbs the exception requestFocus throws when a requester is not attached
        // yet.
        delay(50)
        runCatching {
            when {
                // The order matters. The split picker comes first, then the channel list, then the
                // selected category. Otherwise focus goes to the root Box, which holds the key
                // handler, for example while the overlay is hidden or in split mode without the
                // picker.
                playerMode.value == LiveTvPlayerMode.SPLIT && splitShowingChannelList.value && channels.isNotEmpty() -> splitListFocusRequester.requestFocus()
                playerMode.value == LiveTvPlayerMode.NORMAL && isUiVisible.value && currentUiMode.value == TvUiMode.CHANNELS ->
                    listFocus.requestFocus()
                playerMode.value == LiveTvPlayerMode.NORMAL && isUiVisible.value ->
                    categoryFocusRequesters[selectedCategoryIndex.value]?.requestFocus() ?: rootFocus.requestFocus()
                else -> rootFocus.requestFocus()
            }
        }
    }

    BackHandler {
        // Each press undoes one level. From a hidden overlay over a channel list it takes three
        // presses to reach the exit dialog: show the overlay, go back to categories, then ask.
        when {
            playerMode.value == LiveTvPlayerMode.SPLIT ->
                exitSplitMode(exoPlayer, splitChannels, splitShowingChannelList, splitShowMenu, playerMode, playingChannel)
            !isUiVisible.value -> isUiVisible.value = true
            currentUiMode.value == TvUiMode.CHANNELS -> setCurrentUiMode(currentUiMode, TvUiMode.CATEGORIES)
            else -> showExitDialog.value = true
        }
    }

    // Rebuilt on each composition so it sees the current displayCategories. On the root Box it
    // receives its own keys and those that the focused child leaves unconsumed.
    val keyHandler = LiveTvKeyHandler(
        coroutineScope, displayCategories, interactionTrigger, showExitDialog, isUiVisible, playerMode, playingChannel,
        exoPlayer, context, splitChannels, splitAudioIndex, splitSelectedIndex, splitShowingChannelList, splitLayout,
        splitShowMenu, selectedCategoryIndex, splitListState
    )
    Box(
        modifier = Modifier.fillMaxSize().background(Color.Black)
            .onKeyEvent(keyHandler)
            .focusRequester(rootFocus)
            .focusable()
    ) {
        if (playerMode.value == LiveTvPlayerMode.NORMAL) {
            if (playingChannel.value != null) {
                // Tapping the video turns the activity to landscape through onTap.
                VideoPlayer(exoPlayer, Modifier.fillMaxSize().pointerInput(Unit) { detectTapGestures(onTap = { onTap(context, it) }) })
                // Only these two states draw over the video; any other state shows the picture
                // alone.
                if (channelState.value == ChannelState.OFFLINE) {
                    Text("Canal fuera de línea", color = Color.White, fontSize = 18.sp, modifier = Modifier.align(Alignment.Center))
                } else if (channelState.value == ChannelState.LOADING) {
                    CircularProgressIndicator(color = celeste, modifier = Modifier.align(Alignment.Center))
                }
            }
            if (isUiVisible.value) {
                // With nothing playing the panel is opaque; over a playing channel it lets the
                // video show through.
                Row(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = if (playingChannel.value == null) 1f else 0.6f))) {
                    Column(modifier = Modifier.width(320.dp).fillMaxHeight().padding(12.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            IconButton(onClick = onBack) { LiveTvBackIcon() }
                            Text(
                                if (currentUiMode.value == TvUiMode.CATEGORIES) "TV en vivo" else displayCategories.getOrNull(selectedCategoryIndex.value)?.nombre.orEmpty(),
                                color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold
                            )
                        }
                        when {
                            // Checked in order: a load error, then a missing catalogue, then the
                            // categories view, and otherwise the channels of the selected
                            // category.
                            loadError.value != null -> Text("No se pudieron cargar los canales", color = Color.White)
                            liveData.value == null -> CircularProgressIndicator(color = celeste)
                            currentUiMode.value == TvUiMode.CATEGORIES -> LazyColumn {
                                // The row builder is made once for this list content and called
                                // for each index.
                                val row = LiveTvCategoryRow(displayCategories, categoryFocusRequesters, celeste, interactionTrigger, selectedCategoryIndex, currentUiMode)
                                items(displayCategories.size) { row(this, it) }
                            }
                            else -> LazyColumn(modifier = Modifier.focusRequester(listFocus)) {
                                // The list's own requester is the one the focus effect targets in
                                // channels mode.
                                LiveTvListBuilder(channels, playingChannel, celeste.value.toLong(), focusedChannel, liveFavsPrefs, gson, favoriteChannels, interactionTrigger, isUiVisible)
                                    .invoke(this)
                            }
                        }
                    }
                    // Shown beside the list only while a channel plays.
                    playingChannel.value?.let { NowAndNext(it, celeste) }
                }
            }
        } else {
            // Pane players play under the menus. The menu slides in from the left edge and the
            // channel picker from the right, each by its own full width.
            SplitPanes(splitChannels, splitLayout.value, splitAudioIndex, splitSelectedIndex, celeste)
            AnimatedVisibility(
                visible = splitShowMenu.value, modifier = Modifier.align(Alignment.CenterStart),
                enter = slideInHorizontally { -it }, exit = slideOutHorizontally { -it }
            ) {
                // SplitMenuAnimatedContent yields a lambda that is applied to this
                // AnimatedVisibility scope.
                SplitMenuAnimatedContent(splitLayout, splitChannels, splitAudioIndex, splitSelectedIndex)(this)
            }
            AnimatedVisibility(
                visible = splitShowingChannelList.value, modifier = Modifier.align(Alignment.CenterEnd),
                enter = slideInHorizontally { it }, exit = slideOutHorizontally { it }
            ) {
                Column(modifier = Modifier.width(300.dp).fillMaxHeight().background(Color(0xE6050B18))) {
                    ScrollableTabRow(
                        selectedTabIndex = selectedCategoryIndex.value.coerceIn(0, (displayCategories.size - 1).coerceAtLeast(0)),
                        containerColor = Color.Transparent, edgePadding = 4.dp, indicator = { NoTabIndicator(it) }
                    ) { CategoryTabs(displayCategories, celeste, selectedCategoryIndex)() }
                    // The list state is shared with the key handler, which receives splitListState
                    // as well.
                    LazyColumn(state = splitListState) {
                        // The picker receives the pane list, the audio index and the picker flag,
                        // which it is given to read and write.
                        LiveTvListBuilder(channels, splitChannels, splitListFocusRequester, celeste.value.toLong(), context, coroutineScope, splitAudioIndex, splitShowingChannelList, splitSelectedIndex)
                            .invoke(this)
                    }
                }
            }
        }
    }

    if (showExitDialog.value) {
        // Confirming hides the dialog before calling onBack; dismissing or cancelling only hides
        // it.
        AlertDialog(
            onDismissRequest = { dismissOverlay(showExitDialog) },
            title = { Text("¿Salir de TV en vivo?") },
            confirmButton = { TextButton(onClick = { onDialogAction(onBack, showExitDialog) }) { Text("Salir") } },
            dismissButton = { TextButton(onClick = { dismissOverlay(showExitDialog) }) { Text("Cancelar") } }
        )
    }
}

/** What the playing channel shows now and next. */
@Composable
private fun NowAndNext(channel: LiveTvChannel, celeste: Color) {
    // The first padding is the outer margin around the rounded box, and the second is the inner
    // spacing of its text.
    Column(modifier = Modifier.padding(24.dp).background(Color(0xCC050B18), RoundedCornerShape(8.dp)).padding(16.dp)) {
        Text(channel.nombre, color = celeste, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Text("Ahora: ${channel.epg_ahora}", color = Color.White, fontSize = 14.sp)
        Text("Después: ${channel.epg_despues}", color = Color.Gray, fontSize = 14.sp)
    }
}

@Composable
fun VideoPlayer(exoPlayer: ExoPlayer, modifier: Modifier = Modifier) {
    // There is no update block, so the view keeps the player it was created with. That matches the
    // screen, whose player is made only once.
    AndroidView(factory = { createPlayerView(exoPlayer, it) }, modifier = modifier)
}

/** The split screen: one pane per channel; the selected one is framed and the one with audio marked. */
@Composable
private fun SplitPanes(
    splitChannels: MutableState<List<LiveTvSplitChannel>>,
    layout: LiveTvSplitLayout,
    splitAudioIndex: MutableState<Int>,
    splitSelectedIndex: MutableState<Int>,
    celeste: Color
) {
    // Read once per composition. The pane lambda indexes this snapshot, so an index it receives
    // must lie in `panes.indices`.
    val panes = splitChannels.value
    val pane: @Composable (Int, Modifier) -> Unit = { idx, modifier ->
        val split = panes[idx]
        Box(
            modifier = modifier.padding(2.dp)
                .border(2.dp, if (splitSelectedIndex.value == idx) celeste else Color.Transparent)
                .onKeyEvent(SplitKeyHandler(idx, splitAudioIndex, splitChannels, splitSelectedIndex))
                .clickable { updateSplitAudio(splitAudioIndex, splitChannels, idx); splitSelectedIndex.value = idx }
        ) {
            // Views keep their place in composition by position, so after a removal a view may now
            // stand for the next pane. update reassigns the player on each pass so the view
            // follows `panes[idx]`.
            AndroidView(factory = { createInlinePlayerView(split.exoPlayer, it) }, update = { it.player = split.exoPlayer }, modifier = Modifier.fillMaxSize())
            Row(modifier = Modifier.align(Alignment.TopStart).background(Color(0x99000000)).padding(6.dp), verticalAlignment = Alignment.CenterVertically) {
                if (splitAudioIndex.value == idx) Icon(Icons.Default.VolumeUp, contentDescription = "Audio", tint = celeste, modifier = Modifier.size(16.dp))
                Text(split.channel.nombre, color = Color.White, fontSize = 12.sp)
            }
        }
    }
    when {
        // BIG_SMALL applies only to exactly two panes, split 70/30. With any other count the
        // stored layout is ignored.
        panes.size == 2 && layout == LiveTvSplitLayout.BIG_SMALL -> Row(Modifier.fillMaxSize()) {
            pane(0, Modifier.weight(0.7f).fillMaxHeight())
            pane(1, Modifier.weight(0.3f).fillMaxHeight())
        }
        // One pane fills the screen. With two panes each takes half, and with none the row is
        // empty.
        panes.size <= 2 -> Row(Modifier.fillMaxSize()) { panes.indices.forEach { pane(it, Modifier.weight(1f).fillMaxHeight()) } }
        else -> Column(Modifier.fillMaxSize()) {
            // Three or four panes form rows of two. With three panes there are two rows, [0, 1]
            // and [2], and a Spacer keeps the lone pane at half width.
            for (row in 0 until channelRowCount(panes.size)) {
                val rowIdx = panes.indices.drop(channelIndexForRow(row)).take(2)
                Row(Modifier.weight(1f).fillMaxWidth()) {
                    rowIdx.forEach { pane(it, Modifier.weight(1f).fillMaxHeight()) }
                    if (rowIdx.size == 1) Spacer(Modifier.weight(1f))
                }
            }
        }
    }
}

/** Split-screen menu: the layout of two panes, and removing a pane. */
@Composable
fun SplitMenu(layout: LiveTvSplitLayout, channelCount: Int, onLayout: (LiveTvSplitLayout) -> Unit, onRemove: (Int) -> Unit) {
    Column(modifier = Modifier.width(240.dp).background(Color(0xE6050B18)).padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text("Pantalla dividida", color = Color.White, fontWeight = FontWeight.Bold)
        // The two layout choices are offered only when exactly two panes are shown.
        if (channelCount == 2) {
            SplitMenuButton("Iguales", layout == LiveTvSplitLayout.EQUAL_2) { onLayout(LiveTvSplitLayout.EQUAL_2) }
            SplitMenuButton("Grande y pequeña", layout == LiveTvSplitLayout.BIG_SMALL) { onLayout(LiveTvSplitLayout.BIG_SMALL) }
        }
        // Buttons count from 1 on screen, but onRemove receives the 0-based pane index.
        for (idx in 0 until channelCount) SplitMenuButton("Quitar pantalla ${idx + 1}", false) { onRemove(idx) }
    }
}

@Composable
private fun SplitMenuButton(text: String, selected: Boolean, onClick: () -> Unit) {
    // The interaction source is shared with clickable so its focus drives the background. With no
    // indication, that background is the only focus cue.
    val source = remember { MutableInteractionSource() }
    val focused = source.collectIsFocusedAsState().value
    Text(
        text, color = if (selected) Color(0xFF00E5FF) else Color.White, fontSize = 14.sp,
        modifier = Modifier.fillMaxWidth().background(if (focused) Color(0xFF0D2540) else Color.Transparent)
            .clickable(interactionSource = source, indication = null, onClick = onClick).padding(8.dp)
    )
}

/** One category of the list. */
@Composable
fun CategoryRowItem(title: String, highlightSelectionColor: Color, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // The focus border uses the passed colour; the text itself stays white.
    val source = remember { MutableInteractionSource() }
    val focused = source.collectIsFocusedAsState().value
    Text(
        title, color = Color.White, fontSize = 15.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
        modifier = modifier.fillMaxWidth().padding(vertical = 2.dp)
            .border(1.dp, if (focused) highlightSelectionColor else Color.Transparent, RoundedCornerShape(6.dp))
            .clickable(interactionSource = source, indication = null, onClick = onClick).padding(12.dp)
    )
}

/** One channel of the list: logo, name and what is on now; long press keeps it among the favourites. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ChannelRowItem(
    channel: LiveTvChannel,
    isPlaying: Boolean,
    isFavorite: Boolean,
    highlightSelectionColor: Color,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    onLongClick: () -> Unit
) {
    val source = remember { MutableInteractionSource() }
    val focused = source.collectIsFocusedAsState().value
    // Playing is shown by a tinted background and focus by a border, so a row can show both.
    Row(
        modifier = modifier.fillMaxWidth().padding(vertical = 2.dp)
            .background(if (isPlaying) highlightSelectionColor.copy(alpha = 0.25f) else Color.Transparent, RoundedCornerShape(6.dp))
            .border(1.dp, if (focused) highlightSelectionColor else Color.Transparent, RoundedCornerShape(6.dp))
            .combinedClickable(interactionSource = source, indication = null, onLongClick = onLongClick, onClick = onClick)
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        AsyncImage(model = channel.poster, contentDescription = null, modifier = Modifier.size(36.dp))
        Spacer(Modifier.width(8.dp))
        Column(Modifier.weight(1f)) {
            Text(channel.nombre, color = Color.White, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The line under the name is the channel's current programme.
            Text(channel.epg_ahora, color = Color.Gray, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        // The star shows whether the channel is a favourite, as the caller tells it.
        if (isFavorite) Icon(Icons.Default.Star, contentDescription = "Favorito", tint = Color(0xFFFFC107), modifier = Modifier.size(18.dp))
    }
}

/** Focus on a category counts as interaction. */
class CategoryFocusListener(private val interactionTrigger: MutableState<Int>) : (FocusState) -> Unit {
    /**
     * Only gaining focus counts; losing focus changes nothing.
     */
    override fun invoke(state: FocusState) {
        if (state.isFocused) interactionTrigger.value++
    }
}

/** The focused channel is remembered, and the focus counts as interaction. */
class FocusedChannelListener(
    private val channel: LiveTvChannel,
    private val focusedChannel: MutableState<LiveTvChannel?>,
    private val interactionTrigger: MutableState<Int>
) : (FocusState) -> Unit {
    override fun invoke(state: FocusState) {
        if (state.isFocused) {
            // The channel is stored before the counter moves, so both change together on focus.
            focusedChannel.value = channel
            interactionTrigger.value++
        }
    }
}

private fun readFavoriteChannels(prefs: SharedPreferences, gson: Gson): Set<LiveTvChannel> {
    // A missing key means no favourites.
    val json = prefs.getString("favs", null) ?: return emptySet()
    // The TypeToken keeps the generic Set type that erasure would otherwise lose. A null result
    // from Gson, as for the JSON text null, also gives an empty set.
    return gson.fromJson<Set<LiveTvChannel>>(json, object : TypeToken<Set<LiveTvChannel>>() {}.type) ?: emptySet()
}

/**
 * The work is done by FavoriteToggleAction, which also receives the favourites holder.
 */
fun toggleFavoriteChannel(channel: LiveTvChannel, liveFavsPrefs: SharedPreferences, gson: Gson, favoriteChannels: MutableState<Set<LiveTvChannel>>) =
    com.zalvatro.v6.FavoriteToggleAction(channel, liveFavsPrefs, gson, favoriteChannels)()

/**
 * This is the same call as toggleFavoriteChannel, not a separate add.
 */
fun storeChannel(channel: LiveTvChannel, liveFavsPrefs: SharedPreferences, gson: Gson, favoriteChannels: MutableState<Set<LiveTvChannel>>): Any =
    toggleFavoriteChannel(channel, liveFavsPrefs, gson, favoriteChannels)

/** Channel list of the normal view (LiveTvListBuilder, second kind). */
fun addChannelListItems(
    channels: List<LiveTvChannel>, playingChannel: MutableState<LiveTvChannel?>, color: Long, focusedChannel: MutableState<LiveTvChannel?>,
    liveFavsPrefs: SharedPreferences, gson: Gson, favoriteChannels: MutableState<Set<LiveTvChannel>>, interactionTrigger: MutableState<Int>,
    isUiVisible: MutableState<Boolean>, scope: LazyListScope
): Any {
    // Each call starts a new empty requester map, so no row requesters carry over between builds.
    // One row builder serves every index.
    val row = LiveTvChannelRow(channels, mutableMapOf(), Color(color.toULong()), liveFavsPrefs, gson, playingChannel, favoriteChannels, focusedChannel, interactionTrigger, isUiVisible)
    scope.items(channels.size) { row(this, it) }
    return Unit
}

/** Channel picker of the split screen (LiveTvListBuilder, first kind). */
fun addChannelItems(
    channels: List<LiveTvChannel>, splitChannels: MutableState<List<LiveTvSplitChannel>>, splitListFocusRequester: FocusRequester, color: Long,
    context: Context, coroutineScope: CoroutineScope, splitAudioIndex: MutableState<Int>, splitShowingChannelList: MutableState<Boolean>,
    splitSelectedIndex: MutableState<Int>, scope: LazyListScope
): Any {
    // One content builder serves every index of the picker.
    val content = LiveTvItemContent(channels, splitListFocusRequester, Color(color.toULong()), context, coroutineScope, splitChannels, splitAudioIndex, splitShowingChannelList)
    scope.items(channels.size) { content.invoke(this, it) }
    return Unit
}

/** Only the pane with the audio is heard. */
fun updateSplitAudio(splitAudioIndex: MutableState<Int>, splitChannels: MutableState<List<LiveTvSplitChannel>>, index: Int) {
    // The audio index is stored before volumes are set. An index with no pane, such as 3 with two
    // panes, mutes every pane.
    splitAudioIndex.value = index
    splitChannels.value.forEachIndexed { i, split -> split.exoPlayer.volume = if (i == index) 1f else 0f }
}

/** The playing channel becomes the first pane, and the picker opens for the next one. */
fun enterSplitMode(
    playingChannel: MutableState<LiveTvChannel?>, exoPlayer: ExoPlayer, context: Context, splitChannels: MutableState<List<LiveTvSplitChannel>>,
    splitAudioIndex: MutableState<Int>, splitSelectedIndex: MutableState<Int>, splitShowingChannelList: MutableState<Boolean>,
    splitLayout: MutableState<LiveTvSplitLayout>, playerMode: MutableState<LiveTvPlayerMode>, isUiVisible: MutableState<Boolean>,
    coroutineScope: CoroutineScope
) {
    // Without a playing channel nothing changes. The shared player is stopped, not released,
    // because exitSplitMode reuses it.
    val channel = playingChannel.value ?: return
    exoPlayer.stop()
    val player = createSplitPlayer(context)
    // The list is set before updateSplitAudio so that the new player is the one given full volume.
    splitChannels.value = listOf(LiveTvSplitChannel(channel, player))
    updateSplitAudio(splitAudioIndex, splitChannels, 0)
    splitSelectedIndex.value = 0
    splitLayout.value = LiveTvSplitLayout.EQUAL_2
    splitShowingChannelList.value = true
    playerMode.value = LiveTvPlayerMode.SPLIT
    isUiVisible.value = false
    // The stream loads only after the state switches to split mode.
    loadStreamFn(coroutineScope, channel, player)
}

/** Back to one channel: the split players go, and the channel that played before plays again. */
fun exitSplitMode(
    exoPlayer: ExoPlayer, splitChannels: MutableState<List<LiveTvSplitChannel>>, splitShowingChannelList: MutableState<Boolean>,
    splitShowMenu: MutableState<Boolean>, playerMode: MutableState<LiveTvPlayerMode>, playingChannel: MutableState<LiveTvChannel?>
) {
    // Pane players are released before the mode returns to normal.
    cleanupSplitPlayers(splitChannels, splitShowingChannelList, splitShowMenu)
    playerMode.value = LiveTvPlayerMode.NORMAL
    if (playingChannel.value != null) {
        // stop left the shared player idle, so it is prepared again and resumed. With no playing
        // channel it stays stopped.
        exoPlayer.prepare()
        exoPlayer.play()
    }
}

fun cleanupSplitPlayers(splitChannels: MutableState<List<LiveTvSplitChannel>>, splitShowingChannelList: MutableState<Boolean>, splitShowMenu: MutableState<Boolean>) {
    // Every pane player is released before the list is emptied, so none is left running.
    splitChannels.value.forEach { it.exoPlayer.release() }
    splitChannels.value = emptyList()
    // Both the picker and the menu close with the panes.
    closeChannelDialog(splitShowingChannelList)
    hideGroupMenu(splitShowMenu)
}

fun setSplitLayout(splitLayout: MutableState<LiveTvSplitLayout>, layout: LiveTvSplitLayout): Any {
    // The layout is stored as given; SplitPanes honours BIG_SMALL only with two panes.
    splitLayout.value = layout
    return Unit
}

fun removeSplitChannel(
    idx: Int, splitChannels: MutableState<List<LiveTvSplitChannel>>, splitAudioIndex: MutableState<Int>,
    splitSelectedIndex: MutableState<Int>
): Any {
    // Solo se quita un canal si queda al menos otro en pantalla
    if (splitChannels.value.size > 1 && idx < splitChannels.value.size) {
        try {
            splitChannels.value[idx].exoPlayer.stop()
            splitChannels.value[idx].exoPlayer.release()
        } catch (e: Exception) {
        }
        // The holder's list is read-only, so a changed copy is built and assigned as a new list,
        // which makes the state change seen.
        val newChannels = splitChannels.value.toMutableList()
        newChannels.removeAt(idx)
        splitChannels.value = newChannels
        // Indices are checked against the shortened list: removing the last of three
        // channels leaves size 2, so an audio index of 2 falls back to 0. The volumes are set
        // again either way, as another pane may now stand at the audio index.
        val audio = splitAudioIndex.value
        updateSplitAudio(splitAudioIndex, splitChannels, if (audio >= splitChannels.value.size) 0 else audio)
        // Selection resets to the first pane when it falls past the end. Removing pane 1 of two
        // while it is selected leaves index 0.
        if (splitSelectedIndex.value >= splitChannels.value.size) {
            splitSelectedIndex.value = 0
        }
    }
    return Unit
}

fun Context.setActivityOrientation(orientation: Int) {
    // Starting from the given context, wrappers are unwrapped through baseContext until an
    // Activity is found.
    var ctx: Context = this
    while (ctx !is Activity && ctx is ContextWrapper) ctx = ctx.baseContext
    (ctx as? Activity)?.requestedOrientation = orientation
}

/** A tap on the player turns the screen to landscape; leaving the screen hands it back. */
@JvmName("onTap")
fun onTap(context: Context, offset: Offset?): Any {
    // SENSOR_LANDSCAPE allows either landscape side, following the sensor.
    context.setActivityOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
    return Unit
}

fun onDialogAction(onBack: () -> Unit, showExitDialog: MutableState<Boolean>): Any {
    // The dialog is hidden before onBack runs.
    showExitDialog.value = false
    onBack()
    return Unit
}

fun dismissOverlay(showExitDialog: MutableState<Boolean>): Any {
    // Only hides the dialog; nothing else changes.
    showExitDialog.value = false
    return Unit
}

fun selectCategory(index: Int, selectedCategoryIndex: MutableState<Int>): Any {
    // No range check is made here; readers guard the index with getOrNull or coerceIn.
    selectedCategoryIndex.value = index
    return Unit
}

fun invokeWithIndex(onIndex: (Int) -> Unit, index: Int): Any {
    // Passes the index on and returns Unit as Any.
    onIndex(index)
    return Unit
}

/** The split screen holds up to four panes, two to a row (SplitPanes, LiveTvKeyHandler). */
private const val MAX_SPLIT = 4
/**
 * Keeps a pane index within 0..3: 5 becomes 3 and -1 becomes 0.
 */
fun clampChannelIndex(index: Int): Int = index.coerceIn(0, MAX_SPLIT - 1)
fun resolveChannelIndex(index: Int): Int = clampChannelIndex(index)
/**
 * Rows of two, rounded up: 1 pane gives 1 row, 3 give 2, and 4 give 2.
 */
fun channelRowCount(count: Int): Int = (count + 1) / 2
/**
 * The first pane index of a row: row 1 starts at pane 2.
 */
fun channelIndexForRow(row: Int): Int = row * 2

// Callbacks handed to a caller with nothing to do on that event: they hold no state, so nothing changes.
fun onChannelSelected(index: Int): Any = Unit
fun onChannelIndexChanged(index: Int): Any = Unit
fun onChannelNameChanged(name: String): Any = Unit
fun onChannelQueryChanged(query: String): Any = Unit
fun attachPlayerView(view: FrameLayout): Any = Unit

// The split screen's channel picker (the "channel dialog") and its menu close; toggleChannelList opens or closes the picker.
fun closeChannelDialog(state: MutableState<Boolean>): Any {
    state.value = false
    return Unit
}
/**
 * Both only set the given holder to false. cleanupSplitPlayers passes the menu holder to
 * hideGroupMenu.
 */
fun closeSearchOverlay(state: MutableState<Boolean>): Any = closeChannelDialog(state)
fun hideGroupMenu(state: MutableState<Boolean>): Any = closeChannelDialog(state)
fun toggleChannelList(state: MutableState<Boolean>): Any {
    // Flips whatever the flag holds, so calling it twice restores the flag.
    state.value = !state.value
    return Unit
}

/** Category [index] of those shown opens its channels, and counts as interaction. */
fun populateChannelList(
    categories: List<LiveTvCategory>, selectedCategoryIndex: MutableState<Int>, currentUiMode: MutableState<TvUiMode>,
    interactionTrigger: MutableState<Int>, index: Int
): Any {
    // An index outside the shown categories is ignored and does not count as interaction. The
    // selection itself is left to CategoryTabAction.
    if (index in categories.indices) {
        com.zalvatro.v6.CategoryTabAction(index, selectedCategoryIndex, currentUiMode)()
        interactionTrigger.value++
    }
    return Unit
}

/** The screen's callbacks in the forms a list hands on: a chosen channel, and a stream playing again (its error cleared). */
fun buildChannelSelector(onChannelPlayed: (LiveTvChannel) -> Unit): (LiveTvChannel) -> Unit = { onChannelPlayed(it) }
/**
 * Clears the error by reporting null to onError.
 */
fun createChannelCallback(onError: (String?) -> Unit): () -> Unit = { onError(null) }

/**
 * Delegates to scaleLayer with the current scale state.
 */
fun applyLiveTvScale(scale: State<Float>, layer: GraphicsLayerScope): Any = scaleLayer(scale, layer)

/**
 * The radius is taken as dp.
 */
fun clipToTabShape(modifier: Modifier, radius: Float): Modifier = modifier.clip(RoundedCornerShape(radius.dp))

@OptIn(UnstableApi::class)
fun createPlayerView(player: ExoPlayer, context: Context): PlayerView = PlayerViewContent.createPlayerView(player, context)

/** A split pane's view: the whole picture, fitted to the pane. */
@OptIn(UnstableApi::class)
fun createInlinePlayerView(player: ExoPlayer, context: Context): PlayerView = PlayerView(context).apply {
    // With no controller, keys and taps reach the pane's Box. FIT shows the whole picture, and the
    // black background fills the bars around it.
    this.player = player
    useController = false
    resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
    setBackgroundColor(android.graphics.Color.BLACK)
}

@Composable
fun renderLiveTvContent(apiUrl: String, onBack: () -> Unit, onError: (String?) -> Unit, onChannelPlayed: (LiveTvChannel) -> Unit, changed: Int, default: Int): Any =
    LiveTvScreen(apiUrl, onBack, onError, onChannelPlayed)

@Composable
fun liveTvSplitContent(layout: LiveTvSplitLayout, channelCount: Int, onLayout: (LiveTvSplitLayout) -> Unit, onRemove: (Int) -> Unit, changed: Int): Any =
    SplitMenu(layout, channelCount, onLayout, onRemove)

/** The full-screen player's view, for the player that the state holds. */
fun createLiveTvView(player: State<ExoPlayer>, context: Context): PlayerView = createPlayerView(player.value, context)

@Composable
fun liveTvKeyLambda(text: String, color: Long, modifier: Modifier, onClick: () -> Unit, changed: Int, default: Int): Any =
    CategoryRowItem(text, Color(color.toULong()), modifier, onClick)

@Composable
fun renderVideoPlayer(exoPlayer: ExoPlayer, modifier: Modifier, changed: Int, default: Int): Any = VideoPlayer(exoPlayer, modifier)

// State accessors of the screen's holders, as LiveTvKeyHandler, CategoryTabAction and the favourites read and write them.
fun getInteractionTrigger(state: MutableState<Int>) = state.value
fun setInteractionTrigger(state: MutableState<Int>, value: Int) { state.value = value }
fun getShowExitDialog(state: MutableState<Boolean>) = state.value
fun getUiVisible(state: MutableState<Boolean>) = state.value
fun setUiVisible(state: MutableState<Boolean>, value: Boolean) { state.value = value }
fun getPlayerMode(state: MutableState<LiveTvPlayerMode>) = state.value
fun getSplitShowMenu(state: MutableState<Boolean>) = state.value
fun setSplitShowMenu(state: MutableState<Boolean>, value: Boolean) { state.value = value }
fun getSplitShowingChannelList(state: MutableState<Boolean>) = state.value
fun setSplitShowingChannelList(state: MutableState<Boolean>, value: Boolean) { state.value = value }
fun getSelectedCategoryIndex(state: MutableState<Int>) = state.value
fun setSelectedCategoryIndex(state: MutableState<Int>, value: Int) { state.value = value }
fun getSplitChannels(state: MutableState<List<LiveTvSplitChannel>>) = state.value
fun getSplitLayout(state: MutableState<LiveTvSplitLayout>) = state.value
fun getSplitSelectedIndex(state: MutableState<Int>) = state.value
fun setSplitSelectedIndex(state: MutableState<Int>, value: Int) { state.value = value }
/**
 * Used by the back handler to return from channels to categories.
 */
fun setCurrentUiMode(state: MutableState<TvUiMode>, value: TvUiMode) { state.value = value }
fun getFavoriteChannels(state: MutableState<Set<LiveTvChannel>>) = state.value
fun setFavoriteChannels(state: MutableState<Set<LiveTvChannel>>, value: Set<LiveTvChannel>) { state.value = value }
fun setPlayingChannel(state: MutableState<LiveTvChannel?>, value: LiveTvChannel?) { state.value = value }
fun setFocusedChannel(state: MutableState<LiveTvChannel?>, value: LiveTvChannel?) { state.value = value }
