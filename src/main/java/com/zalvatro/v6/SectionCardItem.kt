/*
 * Draws one section card whose highlight follows either the caller's selection flag or the card's
 * own focus. Focus is read from the interaction source that its clickable reports to. A single
 * highlighted flag drives the scale animation, tint, outline and bold name, and isCompact picks
 * the smaller width, logo and text sizes.
 */
package com.zalvatro.v6

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.rememberAsyncImagePainter
import com.zalvatro.v6.network.SectionItem

/**
 * A home card: the section's logo and name, grown and outlined while selected or focused, with
 * the unread count when there is one. Compact cards are the smaller grid variant.
 */
@Composable
fun SectionCardItem(section: SectionItem, isSelected: Boolean, isCompact: Boolean, messageCount: Int, modifier: Modifier = Modifier, onClick: () -> Unit) {
    val celeste = Color(0xFF00E5FF)
    // Remembered so the same source survives recomposition; the clickable emits focus interactions
    // into it, and collectIsFocusedAsState turns them into a Boolean.
    val source = remember { MutableInteractionSource() }
    val isFocused by source.collectIsFocusedAsState()
    val highlighted = isSelected || isFocused
    // Animates between 1 and 1.08 on both axes inside the layer, so the card grows without
    // changing the space it takes in the layout.
    val scale by animateFloatAsState(if (highlighted) 1.08f else 1f, label = "card_scale")
    val shape = RoundedCornerShape(16.dp)
    // With indication set to null a press shows no ripple, so the highlight is the only visual
    // feedback.
    Column(
        modifier = modifier
            .width(if (isCompact) 150.dp else 200.dp)
            .graphicsLayer { scaleX = scale; scaleY = scale }
            .clip(shape)
            .background(if (highlighted) celeste.copy(alpha = 0.25f) else Color.White.copy(alpha = 0.08f))
            .border(2.dp, if (highlighted) celeste else Color.Transparent, shape)
            .clickable(interactionSource = source, indication = null, onClick = onClick)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(rememberAsyncImagePainter(section.logo_url), contentDescription = null, modifier = Modifier.size(if (isCompact) 56.dp else 80.dp))
        Text(section.name, color = Color.White, fontSize = if (isCompact) 14.sp else 18.sp, fontWeight = if (highlighted) FontWeight.Bold else FontWeight.Normal, textAlign = TextAlign.Center)
        // A count of zero or less hides the badge; any positive count is shown in full in a red
        // pill.
        if (messageCount > 0) {
            Text("$messageCount", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold, modifier = Modifier.background(Color(0xFFE53935), CircleShape).padding(horizontal = 10.dp, vertical = 2.dp))
        }
    }
}
