/*
 * Shows the downloads when the app runs without its server. OfflineHomeScreen draws a pulsing
 * logo, a no-connection notice when isOffline is set, and two entries. OfflineContent keeps the
 * current screen name and the playback fields in remembered state, and on each composition it
 * picks the screen from that name. Clicks in the lists and in the downloads manager hand those
 * states to onMovieClicked or onOfflineEpisodeClicked. When the player is dismissed,
 * onPlaybackDismissed gets screen and playerFrom before resetPlayerState clears the URL and item.
 */
package com.zalvatro.app

import android.content.res.Configuration
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalvatro.v6.network.MovieItem

/**
 * Home without the server: the breathing logo, a notice when there is no connection, and the
 * downloaded movies and series (each opens its offline list).
 */
@Composable
fun OfflineHomeScreen(onOpenMovies: () -> Unit, onOpenSeries: () -> Unit, isOffline: Boolean) {
    val isPortrait = LocalConfiguration.current.orientation == Configuration.ORIENTATION_PORTRAIT
    val celeste = Color(0xFF00E5FF)
    // The scale runs from 0.95 to 1.05 over 2000 ms and then back in reverse, so one swell and
    // shrink takes 4 s and repeats for as long as the screen shows.
    val breathingScale = rememberInfiniteTransition(label = "logo_breathing").animateFloat(
        initialValue = 0.95f,
        targetValue = 1.05f,
        animationSpec = infiniteRepeatable(animation = tween(2000, easing = FastOutSlowInEasing), repeatMode = RepeatMode.Reverse),
        label = "logo_scale"
    )
    Column(
        modifier = Modifier.fillMaxSize().background(Color(0xFF0A0A0A)).padding(40.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The scale State is passed rather than its value, so each lambda reads it inside the
        // graphics layer. Both orientations end in applyActivationLogoScale, so only the height
        // (40 dp portrait, 50 dp landscape) differs between them.
        Image(
            painter = painterResource(R.drawable.logo_v2),
            contentDescription = "Logo",
            modifier = Modifier.height(if (isPortrait) 40.dp else 50.dp)
                .graphicsLayer { if (isPortrait) scaleOfflineLogo(breathingScale, this) else scaleOfflineLogoAlt(breathingScale, this) },
            contentScale = ContentScale.Fit
        )
        Spacer(Modifier.height(24.dp))
        // The icon and text appear only when isOffline is true; the two entries below show either
        // way.
        if (isOffline) {
            Icon(Icons.Filled.WifiOff, contentDescription = null, modifier = Modifier.size(48.dp), tint = Color.Gray)
            Spacer(Modifier.height(8.dp))
            Text("Sin conexión: puedes ver lo que descargaste.", color = Color.Gray, fontSize = 16.sp)
            Spacer(Modifier.height(24.dp))
        }
        CuentaMenuItem("Películas Descargadas", celeste, true, onClick = onOpenMovies)
        Spacer(Modifier.height(12.dp))
        CuentaMenuItem("Series Descargadas", celeste, true, onClick = onOpenSeries)
    }
}

@Composable
fun updateOfflineHomeScreen(onOpenMovies: () -> Unit, onOpenSeries: () -> Unit, isOffline: Boolean, changed: Int): Any =
    OfflineHomeScreen(onOpenMovies, onOpenSeries, isOffline)

@JvmName("scaleLogoLayer")
fun scaleOfflineLogo(scale: State<Float>, scope: GraphicsLayerScope): Any = applyActivationLogoScale(scale, scope)

@JvmName("scaleLogoLayerAlt")
fun scaleOfflineLogoAlt(scale: State<Float>, scope: GraphicsLayerScope): Any = applyActivationLogoScale(scale, scope)

/**
 * The downloads as the app shows them: the offline home, the offline lists ("movie", "serie"),
 * and the player on a downloaded movie; a series opens the downloads manager, which plays its
 * episodes. When the server can't be reached at the start it opens on the offline home; the
 * descargas section opens it on the manager ("descargas"), with the server there. Back from the
 * offline home returns to where it was opened from.
 */
@Composable
fun OfflineContent(deviceId: String, start: String = "offline_home", isOffline: Boolean = true, onBack: () -> Unit) {
    // These use remember, not rememberSaveable. start is read only on the first composition, so a
    // later start has no effect until OfflineContent leaves composition and enters it again.
    val screen = remember { mutableStateOf(start) }
    val playUrl = remember { mutableStateOf<String?>(null) }
    val playTitle = remember { mutableStateOf<String?>(null) }
    // Holds the screen that the player returns to. It starts at the home and is one of the states
    // handed to the click handlers.
    val playerFrom = remember { mutableStateOf("offline_home") }
    val playItem = remember { mutableStateOf<MovieItem?>(null) }
    val playType = remember { mutableStateOf("movie") }
    val toHome = { screen.value = "offline_home" }
    // Any name outside the listed cases, "offline_home" included, lands on the home branch.
    when (screen.value) {
        "movie", "serie" -> OfflineListScreen(screen.value, toHome) {
            // In the movie list a click goes to onMovieClicked. In the series list it opens the
            // downloads manager instead, and the clicked item is not used.
            if (screen.value == "movie") onMovieClicked(screen, playUrl, playTitle, playerFrom, playItem, playType, it)
            else screen.value = "descargas"
        }
        "descargas" -> DownloadsManagerScreen(toHome, { onMovieClicked(screen, playUrl, playTitle, playerFrom, playItem, playType, it) }) {
            onOfflineEpisodeClicked(screen, playUrl, playTitle, playerFrom, playItem, playType, it)
        }
        "player" -> PlayerContent(deviceId, playUrl.value ?: "", playTitle.value ?: "", playItem.value, playType.value) {
            // onPlaybackDismissed runs before resetPlayerState, while playUrl and playItem still
            // hold the played entry. playTitle and playType are not passed to the reset.
            onPlaybackDismissed(screen, playerFrom)
            resetPlayerState(playUrl, playItem)
        }
        else -> {
            // BackHandler is composed only in this branch, so onBack runs only while the home is
            // shown.
            BackHandler(onBack = onBack)
            OfflineHomeScreen({ screen.value = "movie" }, { screen.value = "serie" }, isOffline)
        }
    }
}
