/*
 * Renders the player's account screen: the linked user, the expiry date, the device id and the
 * installed version, with menu entries that go back or ask the server whether a newer version
 * exists. Portrait stacks everything in one column, while landscape splits info and menu side by
 * side. Both layouts read one remembered update message, which checkForUpdate's callback fills on
 * the main thread after an OkHttp request and the number-by-number comparison in isNewerVersion.
 * CuentaMenuItem draws each entry and turns focus into its highlight so the screen can be driven
 * with a D-pad. The small top-level functions at the end forward to these under other names or
 * argument orders.
 */
package com.zalvatro.app

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalvatro.v6.network.ApiConstants
import com.zalvatro.v6.network.CheckLinkResponse
import com.zalvatro.v6.network.RetrofitClient
import kotlinx.coroutines.delay
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

@Composable
fun CuentaScreen(userInfo: CheckLinkResponse, deviceId: String, onBack: () -> Unit) {
    val context = LocalContext.current
    val config = LocalConfiguration.current
    val isPortrait = config.orientation == Configuration.ORIENTATION_PORTRAIT

    // Computed once for the composable's lifetime; falls back to "1.0" both when versionName is
    // null and when looking up the app's own package throws.
    val appVersion = remember {
        try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "1.0"
        } catch (e: PackageManager.NameNotFoundException) {
            "1.0"
        }
    }

    val neonBlueComp = Color(0xFF00E5FF)
    val dimText = Color(0xFFB0B0B0)
    // Attached to the Volver entry in both layouts, so the delayed focus request below lands on
    // that entry.
    val buttonFocusRequester = remember { FocusRequester() }
    
    // The logo scale runs from 0.95 to 1.05 over 2000 ms with FastOutSlowInEasing, then reverses,
    // forever; the State itself, not its current value, is handed to the graphicsLayer block.
    val infiniteTransition = rememberInfiniteTransition(label = "logo_breathing")
    val breathingScale = infiniteTransition.animateFloat(
        initialValue = 0.95f,
        targetValue = 1.05f,
        animationSpec = infiniteRepeatable(
            animation = tween(2000, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "logo_scale"
    )

    // Waits 100 ms after first composition, then asks for focus; an exception from requestFocus,
    // such as when the requester is not yet attached to a node, is swallowed and the screen shows
    // without initial focus.
    LaunchedEffect(Unit) { delay(100); try { buttonFocusRequester.requestFocus() } catch (_: Exception) {} }
    // System back runs the same onBack as the Volver entry.
    BackHandler { invokeCuentaBack(onBack) }

    // The outcome of the last update check, shown under the version; empty until one is asked for.
    val updateMessage = remember { mutableStateOf("") }
    // Rebuilt on every recomposition, but each instance writes to the same remembered state, so a
    // reply to a request started before a recomposition still reaches the screen; with several
    // checks in flight, the last reply to arrive sets the text.
    val updateCallback = object : UpdateCheckCallback {
        override fun onUpdateCheckComplete(updateStatus: UpdateStatus) {
            updateMessage.value = if (updateStatus.isUpdateRequired) "Hay una nueva versión disponible: v${updateStatus.latestVersion}"
                else "Su aplicación está actualizada."
        }
        override fun onUpdateCheckError(error: String) {
            updateMessage.value = "No se pudo buscar actualizaciones: $error"
        }
    }
    // Each call sends its own request, tagged with the version read above.
    val checkUpdates: () -> Unit = { checkForUpdate(appVersion, updateCallback) }
    
    // Font sizes based on orientation
    val headingFontSize = if (isPortrait) 16.sp else 18.sp
    val itemFontSize = if (isPortrait) 14.sp else 16.sp
    // Gap between info sections; the 4 dp (portrait) or 8 dp (landscape) gap under each heading
    // stays fixed.
    val sectionSpacing = if (isPortrait) 20.dp else 35.dp

    // The gradient centre (1000, 500) and radius 2000 are pixels in this Box, not fractions of its
    // size, so where the light spot falls depends on the screen's pixel dimensions.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.radialGradient(colors = listOf(Color(0xFF0A1B4A), Color(0xFF010410)), center = Offset(1000f, 500f), radius = 2000f))
    ) {
        // Responsive Sidebar
        if (isPortrait) {
            // Full background with opacity for portrait
            Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.6f)))
        } else {
            // Fixed 60% for Landscape
            Box(modifier = Modifier.fillMaxHeight().fillMaxWidth(0.6f).background(Color.Black.copy(alpha = 0.4f)).align(Alignment.CenterStart))
        }

        // Top Right Logo (Responsive size)
        Image(
            painter = painterResource(id = R.drawable.logo_v2),
            contentDescription = "Logo",
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = if (isPortrait) 25.dp else 40.dp, end = if (isPortrait) 25.dp else 40.dp)
                .height(if (isPortrait) 40.dp else 50.dp)
                .graphicsLayer { 
                    // Forwards the animated State and this layer scope to scaleLayer.
                    applyCuentaLogoScale(breathingScale, this)
                },
            contentScale = ContentScale.Fit
        )

        // Both branches show the same four info blocks and the same two actions; they differ in
        // arrangement, gaps, item style and the order of the two entries.
        if (isPortrait) {
            // Portrait Layout (Left Aligned, all in one column)
            Column(
                modifier = Modifier.fillMaxSize().padding(horizontal = 30.dp, vertical = 40.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Spacer(Modifier.height(40.dp))
                // Info Content
                Text("Cuenta de Usuario", color = Color.White, fontSize = headingFontSize, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(4.dp))
                Text("Su reproductor está ligado a la cuenta '${userInfo.usuario}'.", color = dimText, fontSize = itemFontSize)
                Spacer(Modifier.height(sectionSpacing))
                Text("Vencimiento [dd/mm/aaaa]", color = Color.White, fontSize = headingFontSize, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(4.dp))
                // A null fecha_vencimiento shows as Desconocido; any other value is printed
                // exactly as received, so the dd/mm/aaaa in the heading describes it only when the
                // server sends that form.
                Text("La cuenta vence el ${userInfo.fecha_vencimiento ?: "Desconocido"}", color = dimText, fontSize = itemFontSize)
                Spacer(Modifier.height(sectionSpacing))
                Text("Id de Dispositivo", color = Color.White, fontSize = headingFontSize, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(4.dp))
                Text(deviceId, color = dimText, fontSize = itemFontSize)
                Spacer(Modifier.height(sectionSpacing))
                Text("Versión de Software", color = Color.White, fontSize = headingFontSize, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(4.dp))
                Text("Budtv v$appVersion", color = dimText, fontSize = itemFontSize)
                // Shown only once a check has produced text, so no blank row appears before the
                // first check.
                if (updateMessage.value.isNotEmpty()) Text(updateMessage.value, color = neonBlueComp, fontSize = itemFontSize)
                
                // Takes the column's leftover height, pushing the menu down to the bottom of the
                // screen.
                Spacer(Modifier.weight(1f))

                // Menu at Bottom - boxed items
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Shows the toast, then starts the request; the result later appears under the
                    // version line.
                    CuentaMenuItem("Buscar actualizaciones", neonBlueComp, true) { 
                        onCuentaScreenAction(context); checkUpdates()
                    }
                    // Listed second here but still gets the initial focus through the requester.
                    CuentaMenuItem("Volver", neonBlueComp, true, Modifier.focusRequester(buttonFocusRequester), onBack)
                }
            }
        } else {
            // Landscape Layout (Side-by-Side, transparent menu items)
            Row(
                modifier = Modifier.fillMaxSize().padding(horizontal = 50.dp, vertical = 60.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Left Side: Info
                Column(modifier = Modifier.weight(1.2f).fillMaxHeight(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.Start) {
                    Text("Cuenta de Usuario", color = Color.White, fontSize = headingFontSize, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(8.dp))
                    Text("Su reproductor está ligado a la cuenta '${userInfo.usuario}'.", color = dimText, fontSize = itemFontSize)
                    Spacer(Modifier.height(sectionSpacing))
                    Text("Vencimiento [dd/mm/aaaa]", color = Color.White, fontSize = headingFontSize, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(8.dp))
                    Text("La cuenta vence el ${userInfo.fecha_vencimiento ?: "Desconocido"}", color = dimText, fontSize = itemFontSize)
                    Spacer(Modifier.height(sectionSpacing))
                    Text("Id de Dispositivo", color = Color.White, fontSize = headingFontSize, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(8.dp))
                    Text(deviceId, color = dimText, fontSize = itemFontSize)
                    Spacer(Modifier.height(sectionSpacing))
                    Text("Versión de Software", color = Color.White, fontSize = headingFontSize, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(8.dp))
                    Text("Budtv v$appVersion", color = dimText, fontSize = itemFontSize)
                    if (updateMessage.value.isNotEmpty()) Text(updateMessage.value, color = neonBlueComp, fontSize = itemFontSize)
                }

                // Right Side: Menu - TRANSPARENT ITEMS
                Column(modifier = Modifier.weight(0.8f).fillMaxHeight(), verticalArrangement = Arrangement.Bottom, horizontalAlignment = Alignment.End) {
                    // In landscape, Volver comes first and the entries are unboxed: transparent
                    // until focused, with text end-aligned at 20 sp.
                    CuentaMenuItem("Volver", neonBlueComp, false, Modifier.focusRequester(buttonFocusRequester), onBack)
                    CuentaMenuItem("Buscar actualizaciones", neonBlueComp, false) { 
                        onCuentaScreenLandscapeAction(context); checkUpdates()
                    }
                }
            }
        }
    }
}

/**
 * Draws one menu entry whose look follows focus: a focused entry fills with focusColor and
 * switches to bold black text, an unfocused boxed entry gets a faint white fill inside 12 dp
 * corners, and an unboxed one stays transparent with square corners. A click or a DPAD_CENTER or
 * ENTER press calls onClick.
 */
@Composable
fun CuentaMenuItem(text: String, focusColor: Color, boxed: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // Shared by clickable and focusable, so collectIsFocusedAsState sees focus however it is
    // gained.
    val source = remember { MutableInteractionSource() }
    val isFocused by source.collectIsFocusedAsState()
    val shape = RoundedCornerShape(if (boxed) 12.dp else 0.dp)
    
    val bgColor = when {
        isFocused -> focusColor
        boxed -> Color.White.copy(alpha = 0.1f)
        else -> Color.Transparent
    }
    
    val textColor = if (isFocused) Color.Black else Color.White

    // Modifier order matters: clip precedes background so the fill takes the rounded shape, and
    // padding comes last so it sits inside the coloured area. indication = null leaves the colour
    // change as the only feedback. The key handler acts only on ACTION_DOWN of the two keys and
    // consumes it; key-up events and other keys pass through.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(bgColor)
            .clickable(interactionSource = source, indication = null, onClick = onClick)
            .focusable(interactionSource = source)
            .onPreviewKeyEvent { ev -> if (ev.nativeKeyEvent.action == android.view.KeyEvent.ACTION_DOWN && (ev.nativeKeyEvent.keyCode == android.view.KeyEvent.KEYCODE_DPAD_CENTER || ev.nativeKeyEvent.keyCode == android.view.KeyEvent.KEYCODE_ENTER)) { onClick(); true } else false }
            .padding(horizontal = 24.dp, vertical = if (boxed) 16.dp else 12.dp),
        contentAlignment = if (boxed) Alignment.Center else Alignment.CenterEnd
    ) {
        // Boxed entries are centred at 16 sp; unboxed ones are end-aligned at 20 sp to match the
        // CenterEnd content alignment.
        Text(
            text = text,
            color = textColor,
            fontSize = if (boxed) 16.sp else 20.sp,
            fontWeight = if (isFocused) FontWeight.Bold else FontWeight.Normal,
            textAlign = if (boxed) TextAlign.Center else TextAlign.End
        )
    }
}

/**
 * Fetches CHECK_VERSION_URL, compares the version it names with [currentVersion] and hands the
 * callback the outcome, or the reason it could not be had, on the main thread.
 */
fun checkForUpdate(currentVersion: String, callback: UpdateCheckCallback) {
    // OkHttp runs both callbacks on its own threads; posting through this main-looper Handler
    // moves the result onto the main thread before it reaches the callback.
    val main = Handler(Looper.getMainLooper())
    RetrofitClient.okHttpClient.newCall(Request.Builder().url(ApiConstants.CHECK_VERSION_URL).build()).enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            // A network-level failure carries no HTTP status; its message, or the exception's text
            // when the message is null, is passed on.
            main.post { callback.onUpdateCheckError(e.message ?: e.toString()) }
        }

        override fun onResponse(call: Call, response: Response) {
            // The outcome is built as a lambda inside try, so any failure becomes an error
            // callback: a non-2xx status (thrown as "HTTP <code>"), a null body, malformed JSON or
            // a missing version key. Exactly one lambda is then posted.
            val outcome: () -> Unit = try {
                // use closes the response whether parsing succeeds or throws; the body is read
                // fully into a string before that.
                val answer = response.use {
                    if (!it.isSuccessful) throw IOException("HTTP ${it.code}")
                    JSONObject(it.body!!.string())
                }
                // getString throws when version is absent, while a missing download_url becomes an
                // empty string through optString; latest is compared as the first argument of
                // isNewerVersion.
                val latest = answer.getString("version")
                ({ callback.onUpdateCheckComplete(UpdateStatus(isNewerVersion(latest, currentVersion), currentVersion, latest, answer.optString("download_url"))) })
            } catch (e: Exception) {
                ({ callback.onUpdateCheckError(e.message ?: e.toString()) })
            }
            main.post(outcome)
        }
    })
}

/** Compares dot-separated version names number by number ("1.10" is newer than "1.9"; "1" equals "1.0"). */
fun isNewerVersion(latest: String, current: String): Boolean {
    // After trimming, each part keeps only its leading digits, and a part without any counts as 0:
    // "2.0-beta" gives [2, 0], and "v3" gives [0].
    val a = latest.split('.').map { it.trim().takeWhile(Char::isDigit).toIntOrNull() ?: 0 }
    val b = current.split('.').map { it.trim().takeWhile(Char::isDigit).toIntOrNull() ?: 0 }
    // Walks the longer list and treats missing parts of the shorter one as 0. Latest "1.10"
    // against current "1.9" gives [1,10] and [1,9]: index 0 ties, then 10 > 9 at index 1, so true.
    // Latest "1.0" against "1" ties at every index and falls through to false.
    for (i in 0 until maxOf(a.size, b.size)) {
        val x = a.getOrElse(i) { 0 }
        val y = b.getOrElse(i) { 0 }
        if (x != y) return x > y
    }
    return false
}

/**
 * Only shows a short toast; the returned Unit is typed as Any.
 */
fun onCuentaScreenAction(context: Context): Any {
    Toast.makeText(context, "Buscando actualizaciones...", Toast.LENGTH_SHORT).show()
    return Unit
}

/**
 * Used by the landscape menu; shows the same toast.
 */
fun onCuentaScreenLandscapeAction(context: Context): Any = onCuentaScreenAction(context)

/**
 * Calls onBack and returns its Unit as Any; on the JVM it is named invokeCallback.
 */
@JvmName("invokeCallback")
fun invokeCuentaBack(onBack: () -> Unit): Any = onBack()

/**
 * Named applyLogoScale on the JVM; passes the State, not its current value, on to scaleLayer.
 */
@JvmName("applyLogoScale")
fun applyCuentaLogoScale(scale: State<Float>, scope: GraphicsLayerScope): Any = scaleLayer(scale, scope)

/**
 * Forwards the same three arguments to CuentaScreen; changed is not passed on.
 */
@Composable
fun drawCuentaScreen(userInfo: CheckLinkResponse, deviceId: String, onBack: () -> Unit, changed: Int): Any = CuentaScreen(userInfo, deviceId, onBack)

/** The menu item in the argument order of its callers, with the colour as its packed value. */
@Composable
fun drawCuentaMenuItem(text: String, color: Long, modifier: Modifier, boxed: Boolean, onClick: () -> Unit, changed: Int, default: Int): Any =
    CuentaMenuItem(text, Color(color.toULong()), boxed, modifier, onClick)
