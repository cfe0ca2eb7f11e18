/*
 * Lays out one season's downloaded episodes as rows sorted by episode number, each with a
 * thumbnail, title, size and play and delete buttons. The class captures the episode list, both
 * callbacks and an accent color, and its invoke operator is composed inside an animated-visibility
 * block. Each button hands its row's episode to a helper together with the matching callback, so
 * the delete button passes a single episode to a callback that takes a list.
 */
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.zalvatro.app.OfflineEpisodeUI
import com.zalvatro.app.formatBytesStr
import com.zalvatro.app.invokeDeleteCallback
import com.zalvatro.app.invokePlayCallback

internal class ManagerSeasonGroupAnimatedContent(
    private val episodes: List<OfflineEpisodeUI>,
    private val onPlay: (OfflineEpisodeUI) -> Unit,
    private val onDeleteBatch: (List<OfflineEpisodeUI>) -> Unit,
    private val celeste: Color
) {

    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        // Episode numbers are strings, so they are parsed before sorting; anything non-numeric
        // counts as 0, and the stable sort keeps those in input order. For "10", "2", "OVA" the
        // result is OVA, 2, 10, where a plain string sort would put 10 before 2.
        val sortedEpisodes = episodes.sortedBy { it.data.episode.toIntOrNull() ?: 0 }
        Column(
            modifier = Modifier.fillMaxWidth().padding(start = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // All rows are composed at once inside a plain Column rather than a lazy list.
            repeat(sortedEpisodes.size) { i ->
                val episode = sortedEpisodes[i]

                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // At 70dp wide, the 16:9 ratio gives a thumbnail about 39dp tall. Clipping
                    // before the background keeps the gray placeholder inside the rounded corners,
                    // and Crop fills that box.
                    AsyncImage(
                        model = episode.data.image,
                        contentDescription = null,
                        modifier = Modifier.width(70.dp).aspectRatio(16f / 9f).clip(RoundedCornerShape(4.dp)).background(
                            Color.DarkGray
                        ),
                        contentScale = ContentScale.Crop
                    )
                    Spacer(modifier = Modifier.width(12.dp))
                    // Weight 1 gives the text column all the width left after the thumbnail and
                    // buttons, which keeps the buttons at the end of the row. The one-line limit
                    // with ellipsis stops long titles from pushing them out.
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

                    // Each row remembers its play then its delete callback, keyed on the callback
                    // and the episode.
                    val playAction = remember(onPlay, episode) { { invokePlayCallback(onPlay, episode); Unit } }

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

                    // The trailing Unit makes the lambda return Unit whatever the helper returns,
                    // so it fits onClick; the same holds for the play action.
                    val deleteAction = remember(onDeleteBatch, episode) { { invokeDeleteCallback(onDeleteBatch, episode); Unit } }

                    IconButton(
                        onClick = deleteAction,
                        content = deleteChapterIcon
                    )
                }
            }
        }
    }
}
