/*
 * Runs the device-linking flow on two screens. StartScreen sends one checkLink request for each
 * attempt. It hands a response to onResult, or, on any exception, shows buttons to retry, to open
 * the offline view when onOffline is given, and to exit. ActivationScreen shows a random six-digit
 * code and registers it with insertCode whenever the code or a counter changes. Its buttons check
 * the link or draw a new code. Both screens share the colours and gradient declared at the top,
 * and the helpers after them hold the button actions and the graphics-layer scaling.
 */
package com.zalvatro.app

import android.content.Context
import android.content.res.Configuration
import android.os.Build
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
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalvatro.v6.network.CheckLinkRequest
import com.zalvatro.v6.network.CheckLinkResponse
import com.zalvatro.v6.network.InsertCodeRequest
import com.zalvatro.v6.network.RetrofitClient
import kotlinx.coroutines.launch

private val neonBlue = Color(0xFF00E5FF)
private val dimText = Color(0xFFB0B0B0)
/**
 * The gradient is built once for the whole file and used as the background of both screens. Its
 * centre and radius are fixed pixel values, so they do not follow the screen size.
 */
private val background = Brush.radialGradient(colors = listOf(Color(0xFF0A1B4A), Color(0xFF010410)), center = Offset(1000f, 500f), radius = 2000f)

/** Asks the server whether this device is linked and hands the answer on; offers a retry or exit when it can't be reached. */
@Composable
fun StartScreen(deviceId: String, onExit: () -> Unit, onOffline: (() -> Unit)? = null, onResult: (CheckLinkResponse) -> Unit) {
    // Each increment restarts the LaunchedEffect below, so each tap on Reintentar makes exactly
    // one new checkLink request. The value 0 covers the first request.
    val attempt = remember { mutableIntStateOf(0) }
    // Chooses between the waiting view and the menu of retry, offline and exit buttons.
    val failed = remember { mutableStateOf(false) }
    LaunchedEffect(attempt.intValue) {
        // Reset before the request, so that a retry shows the waiting view again and not the
        // previous error.
        failed.value = false
        try {
            // Every response that arrives, linked or not, goes to onResult, and the caller decides
            // what follows. Any exception leaves onResult uncalled and sets failed.
            onResult(RetrofitClient.api.checkLink(CheckLinkRequest(deviceId)))
        } catch (e: Exception) {
            failed.value = true
        }
    }
    // Back calls onExit both while waiting and after a failure.
    BackHandler { onExit() }
    Column(
        modifier = Modifier.fillMaxSize().background(background).padding(40.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(painterResource(R.drawable.logo_v2), contentDescription = "Logo", modifier = Modifier.height(50.dp), contentScale = ContentScale.Fit)
        Spacer(Modifier.height(24.dp))
        if (failed.value) {
            Text("No se pudo conectar con el servidor.", color = Color.White, fontSize = 18.sp)
            Spacer(Modifier.height(16.dp))
            // Raising the effect's key is the only way this screen repeats the check.
            CuentaMenuItem("Reintentar", neonBlue, true) { attempt.intValue++ }
            Spacer(Modifier.height(12.dp))
            // Without the server, what was downloaded can still be seen.
            onOffline?.let {
                CuentaMenuItem("Ver descargas", neonBlue, true, onClick = it)
                Spacer(Modifier.height(12.dp))
            }
            CuentaMenuItem("Salir", neonBlue, true, onClick = onExit)
        } else {
            // Drawn during the first request and during every retry, because failed is cleared at
            // the start of each attempt.
            renderStartScreen("Verificando dispositivo...", 0)
        }
    }
}

/**
 * Shows a code for this device and registers it with the server, so that the account holder can
 * link the device with it; "Verificar" asks the server again and hands the answer on.
 */
@Composable
fun ActivationScreen(deviceId: String, onResult: (CheckLinkResponse) -> Unit) {
    val context = LocalContext.current
    val isPortrait = LocalConfiguration.current.orientation == Configuration.ORIENTATION_PORTRAIT
    val scope = rememberCoroutineScope()
    // remember keeps the first code across recompositions, so only the Nuevo código buttons
    // replace it.
    val code = remember { mutableStateOf(newActivationCode()) }
    // Used only as a key of the registration effect. Raising it forces a new registration even
    // when newActivationCode returns the same code again.
    val count = remember { mutableStateOf(0) }
    // Holds the text under the device id: the insertCode reply, checkLink's mensaje, or an error
    // text.
    val message = remember { mutableStateOf("") }

    val transition = rememberInfiniteTransition(label = "activation")
    // The logo scales between 0.95 and 1.05, taking 2000 ms each way. The code below pulses
    // between 1 and 1.06 at 900 ms each way.
    val logoScale = transition.animateFloat(0.95f, 1.05f, infiniteRepeatable(tween(2000, easing = FastOutSlowInEasing), RepeatMode.Reverse), label = "logo_scale")
    val pulseScale = transition.animateFloat(1f, 1.06f, infiniteRepeatable(tween(900), RepeatMode.Reverse), label = "code_pulse")

    // Each code is registered once; the count keys a new registration even if a code repeats.
    LaunchedEffect(code.value, count.value) {
        // Runs on entry and again whenever code or count changes. It sends the device id, the
        // code, and the manufacturer and model joined by one space. The reply's message, or the
        // error text, replaces message.
        message.value = try {
            RetrofitClient.api.insertCode(InsertCodeRequest(deviceId, code.value, "${Build.MANUFACTURER} ${Build.MODEL}")).message
        } catch (e: Exception) {
            "No se pudo registrar el código."
        }
    }
    // Launched in the composable's scope, so each tap starts its own request, and requests still
    // running are cancelled when the screen leaves the composition.
    val verify: () -> Unit = {
        scope.launch {
            try {
                val response = RetrofitClient.api.checkLink(CheckLinkRequest(deviceId))
                // A null mensaje clears the message. onResult still gets every response that
                // arrives.
                message.value = response.mensaje ?: ""
                onResult(response)
            } catch (e: Exception) {
                // On failure only the message changes and onResult is not called.
                message.value = "No se pudo conectar con el servidor."
            }
        }
    }

    Box(modifier = Modifier.fillMaxSize().background(background)) {
        Image(
            painter = painterResource(R.drawable.logo_v2),
            contentDescription = "Logo",
            modifier = Modifier.align(Alignment.TopEnd).padding(30.dp).height(45.dp).graphicsLayer { applyActivationLogoScale(logoScale, this) },
            contentScale = ContentScale.Fit
        )
        // One lambda holds the texts, so both layouts show the same content. Each layout calls it
        // inside a Column, so the texts stack.
        val info: @Composable () -> Unit = {
            Text("Activación del dispositivo", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(8.dp))
            Text("Registre este código en su cuenta para vincular el dispositivo:", color = dimText, fontSize = 14.sp)
            Spacer(Modifier.height(16.dp))
            Text(code.value, color = neonBlue, fontSize = 44.sp, fontWeight = FontWeight.Bold, modifier = Modifier.graphicsLayer { applyPulseScale(pulseScale, this) })
            Spacer(Modifier.height(16.dp))
            Text("Id de Dispositivo", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Text(deviceId, color = dimText, fontSize = 14.sp)
            Spacer(Modifier.height(12.dp))
            Text(message.value, color = dimText, fontSize = 14.sp)
        }
        if (isPortrait) {
            Column(modifier = Modifier.fillMaxSize().padding(horizontal = 30.dp, vertical = 80.dp)) {
                info()
                // The weighted spacer takes the free height and pushes the two buttons to the
                // bottom.
                Spacer(Modifier.weight(1f))
                CuentaMenuItem("Verificar activación", neonBlue, true) { onActivationPrimaryClick(context); verify() }
                Spacer(Modifier.height(12.dp))
                // In portrait a new code also clears the message but keeps the count. The
                // registration reruns only when the new code differs from the one shown.
                CuentaMenuItem("Nuevo código", neonBlue, true) { onActivationSecondaryClick(context); regenerateCodeFromButton(code, message) }
            }
        } else {
            Row(modifier = Modifier.fillMaxSize().padding(horizontal = 50.dp, vertical = 60.dp)) {
                Column(modifier = Modifier.weight(1.2f)) { info() }
                Spacer(Modifier.width(24.dp))
                Column(modifier = Modifier.weight(0.8f), verticalArrangement = Arrangement.Bottom) {
                    CuentaMenuItem("Verificar activación", neonBlue, false) { onActivationPrimaryClick(context); verify() }
                    // In landscape the count rises with every new code, so the registration always
                    // reruns, and the old message stays until the reply replaces it.
                    CuentaMenuItem("Nuevo código", neonBlue, false) { onActivationSecondaryClick(context); regenerateCodeAndCount(code, count) }
                }
            }
        }
    }
}

/**
 * Draws from 100000 to 999999 inclusive, so the code always has six digits and never starts with
 * 0.
 */
private fun newActivationCode(): String = (100000..999999).random().toString()

fun regenerateCodeFromButton(code: MutableState<String>, message: MutableState<String>): Any {
    code.value = newActivationCode()
    message.value = ""
    return Unit
}

fun regenerateCodeAndCount(code: MutableState<String>, count: MutableState<Int>): Any {
    code.value = newActivationCode()
    count.value += 1
    return Unit
}

/**
 * The toast appears before verify launches its request.
 */
fun onActivationPrimaryClick(context: Context): Any {
    Toast.makeText(context, "Verificando activación...", Toast.LENGTH_SHORT).show()
    return Unit
}

fun onActivationSecondaryClick(context: Context): Any {
    Toast.makeText(context, "Generando nuevo código...", Toast.LENGTH_SHORT).show()
    return Unit
}

/**
 * Takes the State itself rather than its value, so the animated value is read inside the
 * graphicsLayer block and not while composing.
 */
@JvmName("applyLogoScale")
fun applyActivationLogoScale(scale: State<Float>, scope: GraphicsLayerScope): Any = scaleLayer(scale, scope)

/**
 * The pulsing code scales the same way as the logo.
 */
fun applyPulseScale(scale: State<Float>, scope: GraphicsLayerScope): Any = applyActivationLogoScale(scale, scope)

@Composable
fun invokeActivationScreen(deviceId: String, onResult: (CheckLinkResponse) -> Unit, changed: Int): Any = ActivationScreen(deviceId, onResult)

/**
 * onOffline is not passed, so a StartScreen opened this way shows no Ver descargas button.
 */
@Composable
fun invokeStartScreen(deviceId: String, onExit: () -> Unit, onResult: (CheckLinkResponse) -> Unit, changed: Int): Any = StartScreen(deviceId, onExit, onResult = onResult)

/** The activation screen's menu button is the account screen's item, in the argument order of its callers. */
@Composable
fun invokeTvMenuButton(text: String, color: Long, modifier: Modifier, boxed: Boolean, onClick: () -> Unit, changed: Int, default: Int): Any =
    CuentaMenuItem(text, Color(color.toULong()), boxed, modifier, onClick)
