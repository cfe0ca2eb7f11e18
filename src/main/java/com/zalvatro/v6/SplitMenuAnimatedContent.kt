package com.zalvatro.v6

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * AnimatedVisibility content para el menú de layout de pantalla dividida.
 */
internal class SplitMenuAnimatedContent(
    private val splitLayoutDelegate: MutableState<LiveTvSplitLayout>,
    private val splitChannelsDelegate: MutableState<List<LiveTvSplitChannel>>,
    private val splitAudioIndexDelegate: MutableState<Int>,
    private val splitSelectedIndexDelegate: MutableState<Int>
) {

    @Composable
    operator fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        val splitLayout = splitLayoutDelegate.value
        val channelCount = splitChannelsDelegate.value.size
        // The menu gets the channel count, not the list, and reports removals by index.
        com.zalvatro.app.SplitMenu(splitLayout, channelCount, { layout ->
            splitLayoutDelegate.value = layout
        }, { idx ->
            // Solo se quita un canal si queda al menos otro en pantalla
            if (splitChannelsDelegate.value.size > 1 && idx < splitChannelsDelegate.value.size) {
                // The player is stopped and released before its entry leaves the list, since
                // afterwards nothing here still holds it; any failure is ignored so the removal
                // still happens.
                try {
                    splitChannelsDelegate.value[idx].exoPlayer.stop()
                    splitChannelsDelegate.value[idx].exoPlayer.release()
                } catch (e: Exception) {
                }
                val newChannels = splitChannelsDelegate.value.toMutableList()
                newChannels.removeAt(idx)
                splitChannelsDelegate.value = newChannels
                // Indices are checked against the shortened list: removing the last of three
                // channels leaves size 2, so an audio index of 2 falls back to 0.
                if (splitAudioIndexDelegate.value >= splitChannelsDelegate.value.size) {
                    updateSplitAudio(splitAudioIndexDelegate, splitChannelsDelegate, 0)
                }
                // The selected index is reset to 0 the same way when it points past the new end.
                if (splitSelectedIndexDelegate.value >= splitChannelsDelegate.value.size) {
                    splitSelectedIndexDelegate.value = 0
                }
            }
        })
    }
}
