/*
 * Plays one video full screen in an ExoPlayer with its own overlay: a title, a seek bar, elapsed
 * and total times, and audio and subtitle pickers, usable by touch or with a TV remote.
 * PlayerScreen builds the player once. It reads the preferred audio language, the subtitle switch
 * and an optional per-movie AES key from shared preferences, then hands the player to a PlayerView
 * whose built-in controller and focus are turned off. A Player.Listener copies playback state and
 * the current track lists into Compose state, and a 500 ms polling loop copies the position and
 * reports progress. Seeks, back presses and track choices run in top-level helpers that receive
 * the screen's state holders, so they change the same values the overlay reads. Progress is saved
 * on a timer while playing and once more when the media item's effect is disposed, which happens
 * before the player is released.
 */
package com.zalvatro.v6.ui.screens.player

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.util.Base64
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.BackHandler
import androidx.annotation.OptIn
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.zIndex
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackGroup
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.AesCipherDataSource
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.FileDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.PlayerView
import com.zalvatro.app.VideoCacheManager
import com.zalvatro.v6.network.RetrofitClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Text pill for the overlay's track buttons. It turns white with black text while focused. It
 * tracks focus through one interaction source that is passed to both focusable and clickable, and
 * clicks draw no ripple because indication is null.
 */
@Composable
fun NetflixActionButton(
    text: String,
    focusRequester: FocusRequester,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // The same source is handed to focusable and clickable below, so the focus flag collected from
    // it turns true whether focus arrives by D-pad navigation or through the focusRequester.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    Box(
        modifier = modifier
            .focusRequester(focusRequester)
            .focusable(interactionSource = interactionSource)
            .background(if (isFocused) Color.White else Color.Transparent, RoundedCornerShape(4.dp))
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = { onClick() }
            )
            .padding(horizontal = 16.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center
    ) {
        // The text colour flips along with the background, so the label stays readable in both
        // states.
        Text(text = text, color = if (isFocused) Color.Black else Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Playback screen for one title. startPosition is in milliseconds and is only applied when it is
 * positive. type is only passed through to onSaveProgress. onBack runs on a back press while no
 * panel is open, and also when playback reaches STATE_ENDED.
 */
@OptIn(UnstableApi::class)
@Composable
fun PlayerScreen(
    videoUrl: String,
    movieId: String,
    movieTitle: String,
    startPosition: Long = 0L,
    type: String = "movie",
    onBack: () -> Unit,
    onProgressUpdate: (position: Long, duration: Long) -> Unit = ::ignoreProgress,
    onVideoError: (String) -> Unit = ::ignoreVideoError,
    onSaveProgress: (movieId: String, position: Long, duration: Long, type: String) -> Unit
) {
    val context = LocalContext.current
    // The cast is null when the context is not an Activity, and then the orientation is neither
    // locked nor restored.
    val activity = context as? Activity

    // Forzar horizontal mientras se reproduce y restaurar la orientación al salir
    DisposableEffect(Unit) { lockOrientation(activity, this) }

    // Accent colour shared by the spinner, the progress fill, the seek multiplier and the selected
    // track rows.
    val celeste = Color(0xFF00E5FF)

    val prefs = remember { context.getSharedPreferences("SuperTV_Prefs", Context.MODE_PRIVATE) }
    // These values are read on every recomposition but only used inside the player's remember
    // block below. A change to them therefore only takes effect when a new PlayerScreen is
    // composed. The defaults are Spanish audio and subtitles off.
    val savedAudioLang = prefs.getString("pref_audio_lang", "es") ?: "es"
    val savedSubEnabled = prefs.getBoolean("pref_subtitles_enabled", false)

    // Starts true so the spinner shows before the listener reports its first playback state.
    var isLoading by remember { mutableStateOf(true) }
    var videoError by remember { mutableStateOf(false) }

    // Built once per composition of this screen. GlobalExoPlayerTracker.killAll() runs before
    // anything else, and the new player is registered with the tracker right after build().
    val player = remember {
        GlobalExoPlayerTracker.killAll()

        // Network reads go through the OkHttp client held by RetrofitClient, with a fixed user
        // agent that ends in the app's package name.
        val okHttpClient = RetrofitClient.okHttpClient
        val httpDataSource = OkHttpDataSource.Factory(okHttpClient).setUserAgent("supertvapp_1.2_${context.packageName}")
        // DefaultDataSource.Factory sends http(s) URIs to the OkHttp factory and handles local
        // schemes such as file and content URIs itself.
        val fallbackDataSource = DefaultDataSource.Factory(context, httpDataSource)

        // INYECTAR SOPORTE SEGURO AES SI HAY UNA LLAVE
        val prefsKeys = context.getSharedPreferences("SuperTV_SecureKeys", Context.MODE_PRIVATE)
        // The key is stored per movie under "aes_key_" followed by the movie id. When there is no
        // entry, playback reads straight from the fallback source.
        val keyStr = prefsKeys.getString("aes_key_$movieId", null)

        // When a key exists, reads go through the cache that VideoCacheManager returns, and cached
        // bytes are decrypted on the way out. Anything not served from the cache comes from the
        // network source.
        val dataSourceFactory = if (keyStr != null) {
            // Malformed input throws here, inside remember, during composition.
            val keyBytes = Base64.decode(keyStr, Base64.DEFAULT)
            val cache = VideoCacheManager.getCache(context)
            val fileDataSourceFactory = FileDataSource.Factory()

            // La caché local se lee descifrándola con la llave AES
            val cacheReadDataSourceFactory = DataSource.Factory {
                // Each created source gets its own FileDataSource, wrapped by AesCipherDataSource
                // so that bytes read from cache files are decrypted with keyBytes.
                val fileDataSource = fileDataSourceFactory.createDataSource()
                AesCipherDataSource(keyBytes, fileDataSource)
            }

            // FLAG_IGNORE_CACHE_ON_ERROR makes a failed cache read fall back to upstream rather
            // than fail playback. Nothing is written: the cache holds only encrypted downloads.
            CacheDataSource.Factory()
                .setCache(cache)
                .setUpstreamDataSourceFactory(fallbackDataSource)
                .setCacheReadDataSourceFactory(cacheReadDataSourceFactory)
                .setCacheWriteDataSinkFactory(null)
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
        } else {
            // With no key there is no cache layer, so every read goes through DefaultDataSource.
            fallbackDataSource
        }

        // DefaultMediaSourceFactory infers the media type from the item's URI and reads all data
        // through the factory chosen above.
        val mediaSourceFactory = DefaultMediaSourceFactory(context)
            .setDataSourceFactory(dataSourceFactory)

        // Decoder fallback lets the renderer try a lower-priority decoder when the preferred one
        // fails to initialise, rather than failing playback.
        val renderersFactory = DefaultRenderersFactory(context)
            .setEnableDecoderFallback(true)

        ExoPlayer.Builder(context, renderersFactory)
            .setMediaSourceFactory(mediaSourceFactory)
            .build().apply {
                GlobalExoPlayerTracker.register(this)
                val defaultParams = this.trackSelectionParameters.buildUpon()
                // The value "any" leaves the preferred audio language unset, so the selector's
                // default choice applies. Any other code, such as the default "es", is preferred
                // when a matching track exists.
                if (savedAudioLang != "any") {
                    defaultParams.setPreferredAudioLanguage(savedAudioLang)
                }
                // With subtitles off, the whole text track type is disabled. With subtitles on,
                // Spanish text is preferred, independent of the saved audio language.
                defaultParams.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, !savedSubEnabled)
                if (savedSubEnabled) {
                    defaultParams.setPreferredTextLanguage("es")
                }
                // Assigning the built parameters is what applies them. The builder on its own
                // changes nothing on the player.
                trackSelectionParameters = defaultParams.build()
            }
    }
    // Declared after remember so the player is released when this composable leaves. Effects
    // declared later dispose first, so the save callback in the videoUrl effect's onDispose
    // still reads a live player.
    DisposableEffect(Unit) { releasePlayerOnDispose(player, this) }

    // Starts true to match playWhenReady = true below. This starts the progress loop at once and
    // keeps the overlay's auto-hide timer eligible.
    var isPlaying by remember { mutableStateOf(true) }
    var showControls by remember { mutableStateOf(true) }
    // Several values are kept as explicit state holders and also read through delegates. The
    // holders themselves are passed to the top-level handleSeek and handleBackPress, which write
    // through .value, and recomposition here sees those writes.
    val currentPositionState = remember { mutableStateOf(0L) }
    var currentPosition by currentPositionState
    val durationState = remember { mutableStateOf(0L) }
    var duration by durationState
    // Only ever incremented. Each change restarts the auto-hide effect keyed on it, so any tap,
    // key press or finished drag resets the 4 s countdown.
    var interactionCount by remember { mutableIntStateOf(0) }
    // Multiplier applied to the 10 s seek step. It goes back to 1 when the indicator hides or when
    // a seek breaks the streak.
    val seekMultiplierState = remember { mutableIntStateOf(1) }
    var seekMultiplier by seekMultiplierState
    // Wall-clock time of the last seek. Each change restarts the effect that hides the seek
    // indicator.
    val lastSeekTimeState = remember { mutableLongStateOf(0L) }
    var lastSeekTime by lastSeekTimeState
    val showSeekIndicatorState = remember { mutableStateOf(false) }
    var showSeekIndicator by showSeekIndicatorState
    val isSeekingForwardState = remember { mutableStateOf(true) }
    var isSeekingForward by isSeekingForwardState
    // Number of same-direction seeks that each came less than 500 ms after the previous one.
    // handleSeek maps it to the multiplier.
    val consecutiveSeeksState = remember { mutableIntStateOf(0) }
    var consecutiveSeeks by consecutiveSeeksState
    var isDraggingSeekbar by remember { mutableStateOf(false) }
    // Fraction from 0 to 1 of the bar's width under the finger. While dragging, it replaces the
    // playback position in the bar, and the player only seeks when the drag ends.
    var dragProgress by remember { mutableFloatStateOf(0f) }
    val showAudioDialogState = remember { mutableStateOf(false) }
    var showAudioDialog by showAudioDialogState
    val showSubtitleDialogState = remember { mutableStateOf(false) }
    var showSubtitleDialog by showSubtitleDialogState
    // Rebuilt from scratch in onTracksChanged. The subtitle list always leads with the off option.
    var availableAudios by remember { mutableStateOf<List<TrackInfo>>(emptyList()) }
    var availableSubs by remember { mutableStateOf<List<TrackInfo>>(emptyList()) }
    // Set from the player's selection in onTracksChanged and from a choice in the panel. A null
    // value shows "-" on the button.
    var selectedAudioInfo by remember { mutableStateOf<TrackInfo?>(null) }
    var selectedSubInfo by remember { mutableStateOf<TrackInfo?>(null) }

    // FocusRequesters para usuarios de TV
    val mainFocusRequester = remember { FocusRequester() }
    val audioButtonFocusRequester = remember { FocusRequester() }
    val subtitleButtonFocusRequester = remember { FocusRequester() }
    // Attached only to the first row of the open panel, so a panel with no rows has nothing to
    // focus.
    val dialogFocusRequester = remember { FocusRequester() }
    val progressBarFocusRequester = remember { FocusRequester() }
    // Set by the bar's onFocusChanged. It doubles the bar's thickness while the bar is focused.
    var isSeekbarFocused by remember { mutableStateOf(false) }

    // Launches focus requests from click and back-press callbacks, which run outside composition.
    val coroutineScope = rememberCoroutineScope()

    // Oculta el indicador de salto si no llegan más saltos
    LaunchedEffect(lastSeekTime) {
        // Each new seek changes lastSeekTime, which cancels the pending delay and starts a new
        // one. The indicator therefore hides 1200 ms after the last seek, and the streak is reset
        // along with it.
        if (showSeekIndicator) {
            delay(1200)
            showSeekIndicator = false
            seekMultiplier = 1
            consecutiveSeeks = 0
        }
    }

    // Al mostrar los controles, el foco va a la barra de progreso
    LaunchedEffect(showControls) {
        // The 350 ms wait is longer than the 300 ms fade-in of the overlay that holds the progress
        // bar. requestFocus throws when the requester is not attached to a node, so such failures
        // are swallowed.
        if (showControls && !showAudioDialog && !showSubtitleDialog) {
            delay(350)
            try {
                progressBarFocusRequester.requestFocus()
            } catch (e: Exception) {
            }
        }
    }

    // Al abrir un diálogo, el foco va a su primera opción
    LaunchedEffect(showAudioDialog, showSubtitleDialog) {
        // The 150 ms wait gives the panel's first row time to attach dialogFocusRequester. When
        // the focus request fails, focus stays wherever it was.
        if (showAudioDialog || showSubtitleDialog) {
            delay(150)
            try {
                dialogFocusRequester.requestFocus()
            } catch (e: Exception) {
            }
        }
    }

    // Atrás cierra primero el diálogo abierto y devuelve el foco a su botón
    BackHandler { handleBackPress(coroutineScope, onBack, showAudioDialogState, showSubtitleDialogState, audioButtonFocusRequester, subtitleButtonFocusRequester) }

    // Keyed on videoUrl. A new URL disposes the previous block, which saves progress for the old
    // item and detaches its listener, and then loads the new item and attaches a fresh listener.
    DisposableEffect(videoUrl) {
        // An empty URL is never prepared. It goes straight to the error box and reports the text
        // "Enlace vacío" through onVideoError.
        if (videoUrl.isNotEmpty()) {
            val mediaItem = MediaItem.fromUri(videoUrl)
            player.setMediaItem(mediaItem)
            // Seeking before prepare() sets where playback starts, so it begins at the saved
            // position and not at zero first.
            if (startPosition > 0) {
                player.seekTo(startPosition)
            }
            player.prepare()
            // Playback begins as soon as enough is buffered, with no further call needed.
            player.playWhenReady = true
        } else {
            videoError = true
            isLoading = false
            onVideoError("Enlace vacío")
        }

        val listener = object : Player.Listener {
            override fun onIsPlayingChanged(playing: Boolean) {
                isPlaying = playing
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                // Only buffering shows the spinner. IDLE, READY and ENDED all clear it.
                isLoading = playbackState == Player.STATE_BUFFERING
                // Before the length is known, player.duration is C.TIME_UNSET, which is negative,
                // so only a positive length replaces the stored duration.
                if (playbackState == Player.STATE_READY && player.duration > 0) {
                    duration = player.duration
                }
                if (playbackState == Player.STATE_ENDED) {
                    // The end of playback is handled like a back press with no panel open.
                    onBack()
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                videoError = true
                isLoading = false
                // A null exception message is passed on as an empty string.
                onVideoError(error.message ?: "")
            }

            override fun onTracksChanged(tracks: Tracks) {
                val audios = mutableListOf<TrackInfo>()
                // The subtitle list always starts with the off row, so once tracks are reported
                // the subtitle button can always open its panel. Real subtitles are then numbered
                // from subs.size, which gives 1 for the first, while audio tracks use audios.size
                // + 1.
                val subs = mutableListOf(TrackInfo(name = "Desactivados", trackGroup = null, trackIndex = 0, isOffOption = true))
                for (group in tracks.groups) {
                    for (i in 0 until group.length) {
                        // Unsupported tracks are left out of the lists, so they cannot be offered
                        // or selected.
                        if (!group.isTrackSupported(i)) continue
                        val format = group.getTrackFormat(i)
                        when (group.type) {
                            C.TRACK_TYPE_AUDIO -> {
                                val info = TrackInfo(
                                    name = getFormattedTrackName(format, "Audio", audios.size + 1),
                                    trackGroup = group.mediaTrackGroup,
                                    trackIndex = i,
                                    isOffOption = false
                                )
                                audios.add(info)
                                // The displayed choice is only replaced when some track of this
                                // type is selected. Otherwise it keeps its previous value, for
                                // example while text tracks are disabled.
                                if (group.isTrackSelected(i)) selectedAudioInfo = info
                            }
                            C.TRACK_TYPE_TEXT -> {
                                val info = TrackInfo(
                                    name = getFormattedTrackName(format, "Subtítulo", subs.size),
                                    trackGroup = group.mediaTrackGroup,
                                    trackIndex = i,
                                    isOffOption = false
                                )
                                subs.add(info)
                                if (group.isTrackSelected(i)) selectedSubInfo = info
                            }
                        }
                    }
                }
                // Both lists are replaced in one pass, so the panels never show a mix of old and
                // new tracks.
                availableAudios = audios
                availableSubs = subs
            }
        }
        player.addListener(listener)

        onDispose {
            // Saves the position of the item being left before its listener is detached.
            onSaveProgress(movieId, player.currentPosition, player.duration, type)
            player.removeListener(listener)
        }
    }

    // Actualización de progreso en vuelo; guarda el avance como mucho cada 10 s
    LaunchedEffect(isPlaying, isDraggingSeekbar) {
        // Reset to zero each time the loop restarts, such as on resume or at the end of a drag.
        // The first tick with a positive position then saves at once.
        var lastSaveTime = 0L
        // The loop also rechecks both flags between ticks. The effect keyed on them restarts it
        // when either flag changes.
        while (isPlaying && !isDraggingSeekbar) {
            currentPosition = player.currentPosition
            // This covers a length that only becomes known after STATE_READY was reported.
            // coerceAtLeast keeps C.TIME_UNSET from being stored.
            if (duration <= 0) duration = player.duration.coerceAtLeast(0L)
            if (duration > 0) { onProgressUpdate(currentPosition, duration) }
            val now = System.currentTimeMillis()
            // Example: playing from 0, ticks come every 500 ms. The first tick past position 0
            // saves, and the next save comes on the first tick more than 10 s later, so about
            // every 10.5 s.
            if (currentPosition > 0 && now - lastSaveTime > 10_000L) {
                onSaveProgress(movieId, currentPosition, duration, type)
                lastSaveTime = now
            }
            delay(500)
        }
    }

    // Oculta los controles tras 4 s sin interacción mientras se reproduce
    LaunchedEffect(interactionCount, isPlaying, showAudioDialog, showSubtitleDialog, showSeekIndicator, isDraggingSeekbar) {
        // The overlay only auto-hides while it is showing, playback is running, and no panel, seek
        // indicator or drag is active. Any key change cancels the pending delay and re-evaluates
        // this check.
        if (showControls && isPlaying && !showAudioDialog && !showSubtitleDialog && !showSeekIndicator && !isDraggingSeekbar) {
            delay(4000)
            showControls = false
            try {
                // Focus returns to the root box, so the D-pad's left and right seek directly while
                // the overlay is hidden.
                mainFocusRequester.requestFocus()
            } catch (e: Exception) {
            }
        }
    }

    // Saltos acumulativos: cuanto más seguidos, mayor el multiplicador
    fun handleSeek(isForward: Boolean) = handleSeek(player, lastSeekTimeState, isSeekingForwardState, consecutiveSeeksState, seekMultiplierState, showSeekIndicatorState, durationState, currentPositionState, isForward)

    // The root box is the fallback focus target. While the overlay is hidden, its key handler
    // turns left and right into seeks and centre, enter, up and down into showing the overlay.
    // While the overlay is shown, keys pass on to the focused child.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .focusRequester(mainFocusRequester)
            .focusable()
            .pointerInput(Unit) {
                // Taps toggle the overlay only when no panel is open. Hiding it also moves focus
                // back to the root so keys keep working.
                detectTapGestures(onTap = {
                    if (!showAudioDialog && !showSubtitleDialog) {
                        showControls = !showControls
                        interactionCount++
                        if (!showControls) {
                            try {
                                mainFocusRequester.requestFocus()
                            } catch (e: Exception) {
                            }
                        }
                    }
                })
            }
            .onPreviewKeyEvent { keyEvent ->
                if (keyEvent.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                // An open panel handles its own keys, so they pass through untouched.
                if (showAudioDialog || showSubtitleDialog) return@onPreviewKeyEvent false
                // The count is bumped before the visibility check, so any key down resets the 4 s
                // auto-hide timer even when the overlay is already showing.
                interactionCount++
                if (showControls) return@onPreviewKeyEvent false

                when (keyEvent.key) {
                    Key.DirectionLeft -> { handleSeek(false); true }
                    Key.DirectionRight -> { handleSeek(true); true }
                    Key.DirectionCenter, Key.Enter, Key.NumPadEnter, Key.DirectionUp, Key.DirectionDown -> {
                        showControls = true
                        true
                    }
                    else -> false
                }
            }
    ) {

        // The factory runs once. The player is attached there and is not reassigned on
        // recomposition.
        AndroidView(
            factory = { ctx -> createPlayerView(player, ctx) },
            modifier = Modifier.fillMaxSize()
        )

        // Once an error is shown, the spinner stays hidden even if a later state change reports
        // buffering.
        if (isLoading && !videoError) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(modifier = Modifier.size(64.dp), color = celeste, strokeWidth = 4.dp)
            }
        }

        if (videoError) {
            Box(
                modifier = Modifier
                    .align(Alignment.Center)
                    .background(Color.Black.copy(alpha = 0.85f), RoundedCornerShape(8.dp))
                    .border(1.dp, Color.Red, RoundedCornerShape(8.dp))
                    .padding(24.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(text = "El enlace de video no está disponible.", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            }
        }

        // The overlay also stays visible whenever playback is not running, such as when paused or
        // stalled, whatever showControls holds.
        AnimatedVisibility(
            visible = showControls || !isPlaying,
            modifier = Modifier.fillMaxSize(),
            enter = fadeIn(animationSpec = tween(300)),
            exit = fadeOut(animationSpec = tween(300))
        ) {
            Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.5f))) {
                Text(
                    text = movieTitle,
                    color = Color.White,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.align(Alignment.TopStart).padding(32.dp)
                )

                Column(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .padding(horizontal = 32.dp, vertical = 24.dp)
                ) {
                    val progress = when {
                        isDraggingSeekbar -> dragProgress
                        // Example: position 30 000 with duration 120 000 gives 0.25. The coerceIn
                        // keeps a position past the end from overfilling the bar.
                        duration > 0 -> (currentPosition.toFloat() / duration).coerceIn(0f, 1f)
                        else -> 0f
                    }

                    // Barra de progreso: enfocable con el mando y arrastrable en táctil
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(24.dp)
                            .focusRequester(progressBarFocusRequester)
                            .onFocusChanged { isSeekbarFocused = it.isFocused }
                            .focusable()
                            .onPreviewKeyEvent { keyEvent ->
                                if (keyEvent.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                                // On the bar, left and right seek and centre toggles pause. Up and
                                // down are not consumed, so normal focus search can move to the
                                // track buttons below.
                                when (keyEvent.key) {
                                    Key.DirectionLeft -> { handleSeek(false); true }
                                    Key.DirectionRight -> { handleSeek(true); true }
                                    Key.DirectionCenter, Key.Enter, Key.NumPadEnter -> {
                                        if (player.isPlaying) player.pause() else player.play()
                                        true
                                    }
                                    else -> false
                                }
                            }
                            .pointerInput(Unit) {
                                // The fraction comes from the finger's x position divided by the
                                // bar's width in pixels. The player seeks only when the drag ends,
                                // and a cancelled drag seeks nowhere.
                                detectHorizontalDragGestures(
                                    onDragStart = { offset ->
                                        isDraggingSeekbar = true
                                        dragProgress = (offset.x / size.width).coerceIn(0f, 1f)
                                    },
                                    onDragEnd = {
                                        if (duration > 0) {
                                            // Example: a drag released at 0.4 on a 3 600 000 ms
                                            // title seeks to 1 440 000, which is 24:00. Nothing
                                            // happens while the duration is unknown.
                                            val newPos = (dragProgress * duration).toLong()
                                            player.seekTo(newPos)
                                            currentPosition = newPos
                                        }
                                        isDraggingSeekbar = false
                                        interactionCount++
                                    },
                                    onDragCancel = { isDraggingSeekbar = false },
                                    onHorizontalDrag = { change, _ ->
                                        dragProgress = (change.position.x / size.width).coerceIn(0f, 1f)
                                    }
                                )
                            },
                        contentAlignment = Alignment.CenterStart
                    ) {
                        // The focused bar is twice as thick, which is the only visible cue of its
                        // focus.
                        val barHeight = if (isSeekbarFocused) 6.dp else 3.dp
                        Box(modifier = Modifier.fillMaxWidth().height(barHeight).background(Color.White.copy(alpha = 0.3f)))
                        // The fill width is the progress fraction of the full track width drawn
                        // just above it.
                        Box(modifier = Modifier.fillMaxWidth(progress).height(barHeight).background(celeste))
                    }

                    Row(
                        modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        Text(text = formatTimeMillis(currentPosition), color = Color.White, fontSize = 14.sp)
                        Text(text = formatTimeMillis(duration), color = Color.White, fontSize = 14.sp)
                    }

                    Row(
                        modifier = Modifier.padding(top = 16.dp),
                        horizontalArrangement = Arrangement.spacedBy(16.dp)
                    ) {
                        NetflixActionButton(
                            text = "Audio: ${selectedAudioInfo?.name ?: "-"}",
                            focusRequester = audioButtonFocusRequester
                        ) {
                            // The button does nothing until at least one audio track has been
                            // reported.
                            if (availableAudios.isNotEmpty()) showAudioDialog = true
                        }
                        NetflixActionButton(
                            text = "Subtítulos: ${selectedSubInfo?.name ?: "-"}",
                            focusRequester = subtitleButtonFocusRequester
                        ) {
                            if (availableSubs.isNotEmpty()) showSubtitleDialog = true
                        }
                    }
                }
            }
        }

        // The zIndex of 40 draws the seek indicator above the track panel, which uses 30.
        AnimatedVisibility(
            visible = showSeekIndicator,
            enter = fadeIn(animationSpec = tween(150)),
            exit = fadeOut(animationSpec = tween(400)),
            modifier = Modifier
                .align(Alignment.Center)
                .zIndex(40f)
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                modifier = Modifier
                    .background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(8.dp))
                    .padding(horizontal = 24.dp, vertical = 12.dp)
            ) {
                Text(
                    text = if (isSeekingForward) "▶▶" else "◀◀",
                    color = Color.White,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = "${seekMultiplier}x",
                    color = celeste,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.ExtraBold
                )
            }
        }

        // Diálogo de selección de pistas de audio / subtítulos
        AnimatedVisibility(
            visible = showAudioDialog || showSubtitleDialog,
            enter = fadeIn(),
            exit = fadeOut(),
            modifier = Modifier
                .fillMaxSize()
                .zIndex(30f)
        ) {
            // If both flags were ever set together, the audio panel would win.
            val isAudioDialog = showAudioDialog
            val options = if (isAudioDialog) availableAudios else availableSubs
            val selected = if (isAudioDialog) selectedAudioInfo else selectedSubInfo
            Box(
                modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.7f)),
                contentAlignment = Alignment.CenterEnd
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(360.dp)
                        .background(Color.Black)
                        .padding(24.dp)
                        .verticalScroll(rememberScrollState())
                ) {
                    Text(
                        text = if (isAudioDialog) "Audio" else "Subtítulos",
                        color = Color.White,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(bottom = 16.dp)
                    )
                    // The first row carries dialogFocusRequester so focus can land there when the
                    // panel opens. isFirst and isLast let each row stop focus from leaving the
                    // list at its ends. A row is marked selected by data-class equality with the
                    // current choice.
                    options.forEachIndexed { index, info ->
                        TrackOptionItem(
                            text = info.name,
                            isSelected = info == selected,
                            isFirst = index == 0,
                            isLast = index == options.lastIndex,
                            accentColor = celeste,
                            modifier = if (index == 0) Modifier.focusRequester(dialogFocusRequester) else Modifier
                        ) {
                            // The choice is applied to the player first, and then the button label
                            // is updated.
                            if (isAudioDialog) {
                                applyTrackSelection(player, C.TRACK_TYPE_AUDIO, info)
                                selectedAudioInfo = info
                            } else {
                                applyTrackSelection(player, C.TRACK_TYPE_TEXT, info)
                                selectedSubInfo = info
                            }
                            // Both flags are cleared, so the panel closes and the auto-hide timer
                            // can run again.
                            showAudioDialog = false
                            showSubtitleDialog = false
                            // Focus goes back to the button that opened the panel. Failures from a
                            // detached requester are ignored.
                            coroutineScope.launch {
                                try {
                                    if (isAudioDialog) audioButtonFocusRequester.requestFocus() else subtitleButtonFocusRequester.requestFocus()
                                } catch (e: Exception) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/** One audio or subtitle choice of the side panels; "Desactivados" is the off option. */
data class TrackInfo(val name: String, val trackGroup: TrackGroup?, val trackIndex: Int, val isOffOption: Boolean)

/** Pill shape of the seek bar. */
val PillShape: Shape = RoundedCornerShape(50)

// Forzar horizontal mientras se reproduce y restaurar la orientación al salir
fun lockOrientation(activity: Activity?, scope: DisposableEffectScope): DisposableEffectResult {
    /**
     * The current orientation is captured before it is overridden, so it can be put back exactly.
     * With no activity, nothing is changed or restored.
     */
    val originalOrientation = activity?.requestedOrientation ?: ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    /**
     * Sensor landscape allows either landscape side, following the device's rotation.
     */
    activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    return scope.onDispose {
        activity?.requestedOrientation = originalOrientation
    }
}

/**
 * Returns the dispose result that releases the player when the calling effect leaves composition.
 */
fun releasePlayerOnDispose(player: ExoPlayer, scope: DisposableEffectScope): DisposableEffectResult =
    scope.onDispose { player.release() }

fun createPlayerView(player: ExoPlayer, ctx: Context): PlayerView =
    PlayerView(ctx).apply {
        this.player = player
        useController = false // DESACTIVAMOS LA LIBRERÍA INTERNA DE ANDROID
        // The view and all its children refuse focus, so D-pad keys are left to the Compose
        // modifiers around it.
        isFocusable = false
        isFocusableInTouchMode = false
        descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        setOnKeyListener(PlayerKeyListener())
    }

/** The PlayerView's key listener: keys are left to Compose. */
@Suppress("UNUSED_PARAMETER")
fun consumeKeyEvent(view: View, keyCode: Int, event: KeyEvent): Boolean = false

/**
 * Default for onProgressUpdate. It ignores its arguments.
 */
fun ignoreProgress(position: Long, duration: Long): Any = Unit

/**
 * Default for onVideoError. It ignores the message.
 */
fun ignoreVideoError(message: String): Any = Unit

// Atrás cierra primero el diálogo abierto y devuelve el foco a su botón
fun handleBackPress(
    coroutineScope: CoroutineScope,
    onBack: () -> Unit,
    showAudioDialog: MutableState<Boolean>,
    showSubtitleDialog: MutableState<Boolean>,
    audioButtonFocusRequester: FocusRequester,
    subtitleButtonFocusRequester: FocusRequester
): Any {
    // With no panel open, back leaves the screen. Otherwise it only closes the panel.
    if (!showAudioDialog.value && !showSubtitleDialog.value) {
        onBack()
    } else {
        // Captured before the flags are cleared, because both read false afterwards.
        val wasAudioDialog = showAudioDialog.value
        showAudioDialog.value = false
        showSubtitleDialog.value = false
        coroutineScope.launch {
            try {
                if (wasAudioDialog) audioButtonFocusRequester.requestFocus() else subtitleButtonFocusRequester.requestFocus()
            } catch (e: Exception) {
            }
        }
    }
    return Unit
}

// Saltos acumulativos: cuanto más seguidos, mayor el multiplicador
fun handleSeek(
    exoPlayer: ExoPlayer,
    lastSeekTime: MutableLongState,
    isSeekingForward: MutableState<Boolean>,
    consecutiveSeeks: MutableIntState,
    seekMultiplier: MutableIntState,
    showSeekIndicator: MutableState<Boolean>,
    duration: MutableState<Long>,
    currentPosition: MutableState<Long>,
    forward: Boolean
) {
    // Example of the streak: holding right, each repeat that comes less than 500 ms after the
    // previous one raises the count. Seeks 1 to 14 jump 10 s, 15 to 29 jump 30 s, 30 to 59 jump 60
    // s, 60 to 89 jump 80 s, and from the 90th on 160 s.
    val now = System.currentTimeMillis()
    // A gap of 500 ms or more, or a change of direction, restarts the streak at count 1 with
    // multiplier 1.
    if (now - lastSeekTime.longValue < 500 && isSeekingForward.value == forward) {
        consecutiveSeeks.intValue++
        seekMultiplier.intValue = when {
            consecutiveSeeks.intValue < 15 -> 1
            consecutiveSeeks.intValue < 30 -> 3
            consecutiveSeeks.intValue < 60 -> 6
            consecutiveSeeks.intValue < 90 -> 8
            else -> 16
        }
    } else {
        consecutiveSeeks.intValue = 1
        seekMultiplier.intValue = 1
    }
    // Recording the time and direction here is what the next call compares against, and the new
    // time also restarts the indicator's 1200 ms hide timer.
    lastSeekTime.longValue = now
    isSeekingForward.value = forward

    // The indicator is shown on every seek. The hide timer later resets the multiplier and the
    // count together.
    showSeekIndicator.value = true

    // Example: a multiplier of 6 gives a jump of 60 000 ms.
    val jump = 10_000L * seekMultiplier.intValue
    // Clamped to [0, duration]; while the duration is not known yet, only to 0.
    val newPos = if (forward) (currentPosition.value + jump).let { if (duration.value > 0) minOf(duration.value, it) else it }
    else maxOf(0L, currentPosition.value - jump)

    // The stored position is updated right away, so a rapid next seek adds to this target and not
    // to a position the polling loop has not yet refreshed. Example: going back 60 000 from 50 000
    // clamps to 0.
    exoPlayer.seekTo(newPos)
    currentPosition.value = newPos
}

/**
 * Turns a panel choice into track selection parameters. The off row disables the track type and
 * drops its overrides. Any other row enables the type and pins the chosen index within its group.
 * Rows with a null group only re-enable the type.
 */
fun applyTrackSelection(exoPlayer: ExoPlayer, trackType: Int, track: TrackInfo) {
    val builder = exoPlayer.trackSelectionParameters.buildUpon()
    if (track.isOffOption) {
        builder.setTrackTypeDisabled(trackType, true)
        // Clearing the overrides means a later choice, or the language preference, starts from the
        // default selection.
        builder.clearOverridesOfType(trackType)
    } else {
        builder.setTrackTypeDisabled(trackType, false)
        val trackGroup = track.trackGroup
        if (trackGroup != null) {
            // setOverrideForType replaces any existing override for the same track type, so only
            // one audio track and one subtitle track are ever pinned.
            builder.setOverrideForType(TrackSelectionOverride(trackGroup, track.trackIndex))
        }
    }
    // Nothing changes on the player until the rebuilt parameters are assigned here.
    exoPlayer.trackSelectionParameters = builder.build()
}

// Componente enfocable simple para listas de pistas
@Composable
fun TrackOptionItem(
    text: String,
    isSelected: Boolean,
    isFirst: Boolean,
    isLast: Boolean,
    accentColor: Color,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // Row of a track panel. Like the action button, it shares one interaction source between
    // focusable and clickable to draw its focus highlight.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .background(
                if (isFocused) Color.White.copy(alpha = 0.1f) else Color.Transparent,
                RoundedCornerShape(6.dp)
            )
            .focusProperties {
                // Cancelling these moves keeps the D-pad from leaving the list at its top, its
                // bottom or to the sides.
                if (isFirst) up = FocusRequester.Cancel
                if (isLast) down = FocusRequester.Cancel
                left = FocusRequester.Cancel
                right = FocusRequester.Cancel
            }
            .onPreviewKeyEvent {
                // El foco no sale de la lista por los extremos ni hacia los lados
                val event = it.nativeKeyEvent
                // Only key down is judged. Returning true consumes up on the first row, down on
                // the last row, and any left or right, so those keys never reach the handlers
                // behind the panel. Key up always passes.
                if (event.action == KeyEvent.ACTION_DOWN) {
                    when (event.keyCode) {
                        KeyEvent.KEYCODE_DPAD_UP -> isFirst
                        KeyEvent.KEYCODE_DPAD_DOWN -> isLast
                        KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT -> true
                        else -> false
                    }
                } else {
                    false
                }
            }
            .focusable(interactionSource = interactionSource)
            .clickable(
                interactionSource = interactionSource,
                indication = null
            ) { onClick() }
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = text,
            color = if (isSelected) accentColor else Color.White,
            fontSize = 15.sp,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
        )

        // Selection is shown by the accent colour, bold text and a trailing check.
        if (isSelected) {
            Text(
                text = "✓",
                color = accentColor,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

/**
 * Examples: 3 725 000 ms is 3725 s, shown as 1:02:05. 65 000 ms is shown as 01:05. Hours only
 * appear when the time reaches one hour.
 */
fun formatTimeMillis(millis: Long): String {
    val totalSeconds = millis / 1000
    val hours = totalSeconds / 3600
    val minutes = (totalSeconds % 3600) / 60
    val seconds = totalSeconds % 60
    return if (hours > 0) { String.format("%d:%02d:%02d", hours, minutes, seconds) } else { String.format("%02d:%02d", minutes, seconds) }
}

/**
 * Names a track for the panels. A known language code wins first. Then a label is matched against
 * the same map, and an unmatched label is shown with its first letter capitalised. Then an unknown
 * code is shown in upper case. Only with neither a code nor a label does it fall back to the
 * prefix and a number.
 */
@OptIn(UnstableApi::class)
fun getFormattedTrackName(format: Format, defaultPrefix: String, count: Int): String {
    // Two- and three-letter codes map to the same Spanish display name.
    val langMap = mapOf("es" to "Español", "spa" to "Español", "en" to "Inglés", "eng" to "Inglés", "pt" to "Portugués", "por" to "Portugués", "fr" to "Francés", "fra" to "Francés")
    val langCode = format.language?.lowercase()
    val label = format.label?.lowercase()
    // Example: the code "spa" gives Español. The code "und" counts as having no language.
    if (langCode != null && langCode != "und" && langMap.containsKey(langCode)) return langMap[langCode]!!
    // Example: the label "English SDH" does not contain "inglés", but it contains the three-letter
    // key "eng", so it gives Inglés.
    if (label != null) {
        for ((key, value) in langMap) {
            // The label matches a name or a three-letter code anywhere, and a two-letter code only
            // as a whole word, so "es" inside "portugués" does not count. Map order decides ties.
            if (label.contains(value.lowercase()) || (key.length > 2 && label.contains(key)) || key in label.split(Regex("[^\\p{L}]+"))) return value
        }
        // The original label is returned, not the lowercased copy used for matching. So
        // "director's cut" becomes "Director's cut", and other capitals are kept as they were.
        return format.label?.replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() } ?: ""
    }
    // Example: the code "de" gives "DE". A track with no code and no label, listed second, gives
    // "Audio 2".
    return if (langCode != null && langCode != "und") langCode.uppercase() else "$defaultPrefix $count"
}
