package com.zalvatro.v6

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

/**
 * Expanded body of one season group: one row per episode with play and delete buttons.
 */
internal class ManagerSeasonGroupAnimatedContent(
    private val episodes: List<OfflineEpisodeUI>,
    private val onPlay: (OfflineEpisodeUI) -> Unit,
    private val onDeleteBatch: (List<OfflineEpisodeUI>) -> Unit,
    private val celeste: Color
) : Function3<AnimatedVisibilityScope, Composer, Int, Unit> {

    @Composable
    override operator fun invoke(
        scope: AnimatedVisibilityScope,
        composer: Composer,
        changedFlags: Int
    ) {
        // Episodes sort by numeric episode label; a non-numeric label counts as 0, so "Especial"
        // sorts before "1".
        val sortedEpisodes = episodes.sortedBy { it.data.episode.toIntOrNull() ?: 0 }
        Column(
            modifier = Modifier.fillMaxWidth().padding(start = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            repeat(sortedEpisodes.size) { i ->
                val episode = sortedEpisodes[i]

                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    AsyncImage(
                        model = episode.data.image,
                        contentDescription = null,
                        modifier = Modifier.width(70.dp).aspectRatio(16f / 9f).clip(RoundedCornerShape(4.dp)).background(
                            Color.DarkGray
                        ),
                        contentScale = ContentScale.Crop
                    )
                    Spacer(modifier = Modifier.width(12.dp))
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = "Capítulo ${episode.data.episode}",
                            color = Color.White,
                            fontSize = 13.sp,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                        Text(
                            text = formatBytesStr(episode.size),
                            color = Color.Gray,
                            fontSize = 11.sp
                        )
                    }

                    // Remembered values are read in a fixed slot order, play then delete, so both
                    // lookups must run on every row each time.
                    val callback = composer.rememberedValue()
                    val playChanged = composer.changed(onPlay) or composer.changed(episode)
                    @Suppress("UNCHECKED_CAST")
                    val playAction = if (playChanged || callback === Composer.Empty) {
                        val newCallback = { -> onPlay.invoke(episode) }
                        composer.updateRememberedValue(newCallback)
                        newCallback
                    } else {
                        callback as () -> Unit
                    }

                    IconButton(
                        onClick = playAction,
                        content = {
                            Icon(
                                imageVector = Icons.Default.PlayArrow,
                                contentDescription = "Play",
                                modifier = Modifier.size(20.dp),
                                tint = celeste
                            )
                        }
                    )

                    // This slot follows the play callback's slot within the same row group.
                    val deleteAction = composer.rememberedValue()
                    val deleteChanged = composer.changed(onDeleteBatch) or composer.changed(episode)
                    @Suppress("UNCHECKED_CAST")
                    val deleteActionValueFinal = if (deleteChanged || deleteAction === Composer.Empty) {
                        // Delete reuses the batch callback with a one-element list, so a single
                        // episode follows the same path as a whole-season delete.
                        val newCallback = { -> onDeleteBatch.invoke(listOf(episode)) }
                        composer.updateRememberedValue(newCallback)
                        newCallback
                    } else {
                        deleteAction as () -> Unit
                    }

                    IconButton(
                        onClick = deleteActionValueFinal,
                        content = ComposableSingletonsDownloadsManagerScreenKt.lambda14
                    )
                }
            }
        }
    }
}
