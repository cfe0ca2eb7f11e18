package com.zalvatro.v6

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.zalvatro.app.*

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
            setSplitLayout(splitLayoutDelegate, layout)
        }, { idx ->
            removeSplitChannel(idx, splitChannelsDelegate, splitAudioIndexDelegate, splitSelectedIndexDelegate)
        })
    }
}
