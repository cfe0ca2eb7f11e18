/*
 * Supplies a single lazy-list item that draws an empty-state block: a large gray mail icon over a
 * gray Spanish message, centered across the full row width and set 50 dp below the item's top.
 */
package com.zalvatro.v6

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MarkEmailRead
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Placeholder list item shown when the selected category has no messages.
internal val noMessagesPlaceholder: @Composable LazyItemScope.() -> Unit = {
    Box(modifier = Modifier.fillMaxWidth().padding(top = 50.dp), contentAlignment = Alignment.Center) {
        // The Column wraps its children, so the Box centers the whole stack and the Column centers
        // each child against the widest one.
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            // A null description makes the 60 dp icon decorative, leaving the text to carry the
            // meaning for accessibility.
            Icon(Icons.Default.MarkEmailRead, null, modifier = Modifier.size(60.dp), tint = Color.Gray)
            Spacer(modifier = Modifier.height(16.dp))
            Text(modifier = Modifier, text = "No tienes mensajes en esta categor\u00eda.", color = Color.Gray, fontSize = 18.sp)
        }
    }
}
