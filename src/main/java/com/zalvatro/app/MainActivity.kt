package com.zalvatro.app

import android.app.Activity
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.zalvatro.v6.network.CheckLinkResponse
import com.zalvatro.v6.ui.theme.BudtvOficialTheme
import com.zalvatro.v6.util.UniqueDeviceId

/** The launcher: finds this device's id, then shows the start check, the activation screen or home. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val deviceId = UniqueDeviceId(this, intent.getStringExtra("uniqueID")).id
        setContent {
            BudtvOficialTheme {
                MainContent(this, deviceId)
            }
        }
    }
}

/** Screens of the start: "start" while the link is checked, "activation" until it is linked, then "home". */
@Composable
fun MainContent(activity: Activity, deviceId: String) {
    val userInfo = remember { mutableStateOf<CheckLinkResponse?>(null) }
    val screen = remember { mutableStateOf("start") }
    when (screen.value) {
        "start" -> StartScreen(deviceId, { finishActivity(activity) }) { onLinkChecked(userInfo, screen, it) }
        "activation" -> {
            BackHandler { onActivityClosed(activity) }
            ActivationScreen(deviceId) { onLinkVerified(userInfo, screen, it) }
        }
        else -> {}
    }
}

/** The server answers "success" for a device that is linked to an account in force. */
private fun isLinked(response: CheckLinkResponse) = response.status == "success"

/** The start check: home when linked, else the activation screen. */
fun onLinkChecked(userInfo: MutableState<CheckLinkResponse?>, screen: MutableState<String>, response: CheckLinkResponse): Any {
    userInfo.value = response
    screen.value = if (isLinked(response)) "home" else "activation"
    return Unit
}

/** The activation screen's check: home once linked, else the activation screen stays. */
fun onLinkVerified(userInfo: MutableState<CheckLinkResponse?>, screen: MutableState<String>, response: CheckLinkResponse): Any {
    if (isLinked(response)) onLinkChecked(userInfo, screen, response)
    return Unit
}

/** A later check: keeps the newest answer, and a device no longer linked goes back to activation. */
fun onLinkChecked2(userInfo: MutableState<CheckLinkResponse?>, screen: MutableState<String>, response: CheckLinkResponse): Any {
    userInfo.value = response
    if (!isLinked(response)) screen.value = "activation"
    return Unit
}

fun handleActivityExit(activity: Activity): Any {
    activity.finishAffinity()
    return Unit
}

fun onActivityClosed(activity: Activity): Any {
    activity.finishAndRemoveTask()
    return Unit
}

fun finishActivity(activity: Activity): Any {
    activity.finish()
    return Unit
}
