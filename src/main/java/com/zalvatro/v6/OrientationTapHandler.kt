/*
 * On every tap, calls setActivityOrientation on the context with sensor-driven landscape.
 * detectTapGestures keeps suspending and handling taps until the pointer input is cancelled.
 */
package com.zalvatro.v6

import com.zalvatro.app.setActivityOrientation
import android.content.Context
import android.content.pm.ActivityInfo
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

suspend fun PointerInputScope.detectOrientationTaps(context: Context) {
    detectTapGestures(
        onTap = { _ ->
            // Força a orientação paisagem pelo sensor
            context.setActivityOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
        }
    )
}
