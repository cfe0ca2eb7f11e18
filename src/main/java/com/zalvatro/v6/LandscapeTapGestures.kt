/*
 * Lets a pointer-input block switch the activity to sensor-driven landscape orientation on every
 * tap, through the given context.
 */
package com.zalvatro.v6

import androidx.compose.foundation.gestures.detectTapGestures
import com.zalvatro.app.setActivityOrientation

object LandscapeTapGestures {
    fun onTapSetLandscape(
        context: android.content.Context,
        offset: androidx.compose.ui.geometry.Offset
    ) {
        context.setActivityOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
    }

    suspend fun androidx.compose.ui.input.pointer.PointerInputScope.detectLandscapeTaps(
        context: android.content.Context
    ) {
        // This suspends and keeps listening until the pointer-input coroutine is cancelled.
        detectTapGestures(onTap = { offset -> onTapSetLandscape(context, offset) })
    }
}
