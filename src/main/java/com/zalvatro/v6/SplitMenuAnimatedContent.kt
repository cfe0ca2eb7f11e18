/*
 * Fills an AnimatedVisibility block with the split layout menu, passing it the current layout and
 * channel count. The menu's callbacks go to setSplitLayout when a layout is picked and to
 * removeSplitChannel when a channel is removed.
 */
package com.zalvatro.v6

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.zalvatro.app.*

/**
 * AnimatedVisibility content para el menú de layout de pantalla dividida.
 */
internal class SplitMenuAnimatedContent(
    private val splitLayoutState: MutableState<LiveTvSplitLayout>,
    private val splitChannels: MutableState<List<LiveTvSplitChannel>>,
    private val splitAudioIndex: MutableState<Int>,
    private val splitSelectedIndex: MutableState<Int>
) {

    @Composable
    operator fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        val splitLayout = splitLayoutState.value
        val channelCount = splitChannels.value.size
        // Reading both states here makes the menu recompose when the layout or the channel count
        // changes. Removal also gets the audio and selection index states so it can update them.
        com.zalvatro.app.SplitMenu(splitLayout, channelCount, { layout ->
            setSplitLayout(splitLayoutState, layout)
        }, { idx ->
            removeSplitChannel(idx, splitChannels, splitAudioIndex, splitSelectedIndex)
        })
    }
}
