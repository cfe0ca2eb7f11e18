/*
 * Draws one channel row of a lazy list by index: a 24 dp poster and a one-line name in a 50 dp row
 * that highlights when focused. The class holds the channel list and the shared mutable states,
 * and invoke reads them for each row. Clicks go to an AddSplitChannelAction and key events to a
 * SplitChannelKeyHandler. Both are built from the same channel, context, scope and three shared
 * states, so any change they make is seen by every row and by the holder of those states.
 */
package com.zalvatro.v6

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.zalvatro.app.LiveTvSplitChannel
import com.zalvatro.v6.network.LiveTvChannel
import kotlinx.coroutines.CoroutineScope

// Content of one row in the split player's channel list; the first row carries the list's focus requester.
class LiveTvItemContent(
    private val items: List<LiveTvChannel>,
    private val splitListFocusRequester: FocusRequester,
    private val celeste: Color,
    private val context: Context,
    private val coroutineScope: CoroutineScope,
    private val splitChannels: MutableState<List<LiveTvSplitChannel>>,
    private val splitAudioIndex: MutableState<Int>,
    private val splitShowingChannelList: MutableState<Boolean>
) {
        @Composable
        fun invoke(scope: LazyItemScope, idx: Int) {
            // idx must be inside the bounds of items, or this throws.
            val canal = items[idx]
            val itemFocusRequester = remember { FocusRequester() }

            // Only row 0 gets the list-level requester, so focusing the list lands on its first
            // row.
            val focusModifier = if (idx == 0) Modifier.focusRequester(splitListFocusRequester) else Modifier
            val interactionSource = remember { MutableInteractionSource() }
            // Focus comes from the interaction source that clickable and focusable share below.
            // Since indication is null, the background and border driven by this flag are the only
            // focus feedback.
            val isFocused by interactionSource.collectIsFocusedAsState()
            // Background and border come before padding, so the highlight covers the full row
            // width while the content is inset 12 dp.
            val baseModifier = Modifier
                .fillMaxWidth()
                .height(50.dp)
                .background(if (isFocused) Color(0xFF0D2540) else Color.Transparent)
                .border(
                    width = if (isFocused) 1.dp else 0.dp,
                    color = if (isFocused) celeste else Color.Transparent
                )
                .then(focusModifier)
                .focusRequester(itemFocusRequester)

            // Keyed only on channel, context and scope, because the shared states are fixed fields
            // of this instance.
            val onClick = remember(canal, context, coroutineScope) { AddSplitChannelAction(canal, context, splitChannels, splitAudioIndex, splitShowingChannelList, coroutineScope) }
            val clickableModifier = baseModifier.clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = true,
                onClick = onClick
            ).focusable(interactionSource = interactionSource)

            // Built from the same arguments as the click action, so key and click handling act on
            // one channel and the same state.
            val onKey = remember(canal, context, coroutineScope) { SplitChannelKeyHandler(canal, context, splitChannels, splitAudioIndex, splitShowingChannelList, coroutineScope) }

            val keyModifier = clickableModifier.onKeyEvent(onKey)

            val finalModifier = keyModifier.padding(horizontal = 12.dp, vertical = 0.dp)

            Row(modifier = finalModifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                AsyncImage(
                    model = canal.poster,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    contentScale = ContentScale.Fit
                )
                Spacer(modifier = Modifier.width(8.dp))
                // The weight lets the name take the rest of the row and end with an ellipsis
                // instead of widening the row.
                Text(
                    text = canal.nombre,
                    color = Color.White,
                    fontSize = 13.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f)
                )
            }
        }
    }
