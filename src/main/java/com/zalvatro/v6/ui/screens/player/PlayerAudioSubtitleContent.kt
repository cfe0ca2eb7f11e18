/*
 * Draws a full-screen dimmed overlay that lists either audio or subtitle tracks, chosen by
 * showAudioDialog, and applies the tapped track to the ExoPlayer. The caller owns every
 * MutableState passed in. This code reads the track lists and current selections. When a track is
 * chosen, it writes the selection, passes the track to applyTrackSelection with the matching
 * media3 track type, and clears the dialog flag. A coroutine then returns focus to the audio or
 * subtitle button after a short delay. The first list item carries dialogFocusRequester, so the
 * caller can move focus into the list.
 */
package com.zalvatro.v6.ui.screens.player

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Composable body of the audio/subtitle track selection dialog.
 */
@Composable
internal fun AnimatedVisibilityScope.PlayerAudioSubtitleContent(
    coroutineScope: CoroutineScope,
    showAudioDialog: MutableState<Boolean>,
    audioTracks: MutableState<List<TrackInfo>>,
    subtitleTracks: MutableState<List<TrackInfo>>,
    selectedAudioTrack: MutableState<TrackInfo?>,
    selectedSubtitleTrack: MutableState<TrackInfo?>,
    showSubtitleDialog: MutableState<Boolean>,
    audioBtnFocusRequester: FocusRequester,
    subtitleBtnFocusRequester: FocusRequester,
    celeste: Color,
    dialogFocusRequester: FocusRequester,
    exoPlayer: ExoPlayer,
) {
                    // The audio flag alone picks the mode. Whenever it is false, the subtitle
                    // title, list and selection are used, whatever showSubtitleDialog holds.
                    val isAudio = showAudioDialog.value
                    val title = if (isAudio) "Audio" else "Subtítulos"
                    val tracks = if (isAudio) audioTracks.value else subtitleTracks.value
                    val selectedTrack = if (isAudio) selectedAudioTrack.value else selectedSubtitleTrack.value

                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color.Black.copy(alpha = 0.7f))
                            .pointerInput(Unit) {
                                // A tap anywhere on the overlay closes both dialogs, whichever was
                                // open. After 50 ms it returns focus to the audio button, never
                                // the subtitle one.
                                detectTapGestures(onTap = {
                                    coroutineScope.launch {
                                        showAudioDialog.value = false
                                        showSubtitleDialog.value = false
                                        // The pause lets recomposition remove the overlay before
                                        // focus is requested. Any exception from requestFocus,
                                        // such as a requester not yet attached to a node, is
                                        // swallowed.
                                        kotlinx.coroutines.delay(50)
                                        try {
                                            audioBtnFocusRequester.requestFocus()
                                        } catch (_: Exception) {
                                        }
                                    }
                                })
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        // A fixed 340 dp panel on a near-black rounded background;
                        // disableFocusProps sets its focus properties on this scope.
                        Column(
                            modifier = Modifier
                                .width(340.dp)
                                .background(Color(0xFF111111), RoundedCornerShape(8.dp))
                                .padding(24.dp)
                                .focusProperties { disableFocusProps(this) },
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text(
                                title,
                                color = Color.White,
                                fontSize = 20.sp,
                                fontWeight = FontWeight.Bold,
                                modifier = Modifier.padding(bottom = 18.dp)
                            )

                            // Items are drawn in list order. With an empty list only the title
                            // appears, and no node is bound to dialogFocusRequester.
                            tracks.forEachIndexed { index, track ->
                                val label = track.name
                                // Selection is found by equals against the current selection, so a
                                // null selection marks no item.
                                val isSelected = track == selectedTrack
                                // For three tracks, index 0 gets isFirst and index 2 gets isLast;
                                // a single track gets both.
                                val isFirst = index == 0
                                val isLast = index == tracks.lastIndex

                                // Only the first item is bound to dialogFocusRequester, which
                                // gives the caller one target for moving focus into the list.
                                val itemModifier = if (index == 0) {
                                    Modifier.focusRequester(dialogFocusRequester)
                                } else {
                                    Modifier
                                }

                                TrackOptionItem(
                                    text = label,
                                    isSelected = isSelected,
                                    isFirst = isFirst,
                                    isLast = isLast,
                                    accentColor = celeste,
                                    modifier = itemModifier,
                                    onClick = {
                                        if (isAudio) {
                                            // The selection state is updated before
                                            // applyTrackSelection receives the same track with the
                                            // audio track type.
                                            selectedAudioTrack.value = track
                                            applyTrackSelection(
                                                exoPlayer,
                                                C.TRACK_TYPE_AUDIO,
                                                track
                                            )
                                            showAudioDialog.value = false
                                        } else {
                                            // Subtitles follow the same order, using the media3
                                            // text track type.
                                            selectedSubtitleTrack.value = track
                                            applyTrackSelection(
                                                exoPlayer,
                                                C.TRACK_TYPE_TEXT,
                                                track
                                            )
                                            showSubtitleDialog.value = false
                                        }
                                        
                                        coroutineScope.launch {
                                            // Focus returns to the button for this mode after the
                                            // same 50 ms pause, with exceptions ignored as for the
                                            // outside tap.
                                            kotlinx.coroutines.delay(50)
                                            try { 
                                                // isAudio was captured when this item was composed,
                                                // so it still names the mode even though the dialog
                                                // flag was just cleared.
                                                if (isAudio) {
                                                    audioBtnFocusRequester.requestFocus()
                                                } else {
                                                    subtitleBtnFocusRequester.requestFocus()
                                                }
                                            } catch (_: Exception) {}
                                        }
                                    }
                                )
                            }
                        }
                    }
}
