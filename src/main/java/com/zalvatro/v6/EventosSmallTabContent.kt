/*
 * Draws a small tab with rounded left corners, a two-line label and a grid icon. A tap anywhere on
 * it hides the tab, hides the full UI and opens the side menu. The tap goes through the
 * companion's public showSideMenuOnTap, which forwards to a private helper. That helper writes the
 * shared state flags passed into the constructor and stamps the interaction time.
 * ChannelClickHandler writes the same tab and menu flags the opposite way.
 */
package com.zalvatro.v6

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.GridView
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class EventosSmallTabContent(
    private val celeste: Color,
    private val showSideMenu: MutableState<Boolean>,
    private val showSmallTab: MutableState<Boolean>,
    private val isUiVisible: MutableState<Boolean>,
    private val lastInteractionTime: MutableState<Long>
) {
    /**
     * As an operator extension on AnimatedVisibilityScope, the content is called as this() from
     * inside that scope. The body uses none of the scope's members.
     */
    @Composable
    operator fun AnimatedVisibilityScope.invoke() {
        // Modifier order matters here. Clip comes before background so the fill follows the
        // rounded corners. The border reuses the clip shape so the outline lines up. Clickable
        // comes before padding so taps on the padded edge also count.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(topStart = 8.dp, bottomStart = 8.dp))
                .background(Color.Black.copy(alpha = 0.8f))
                .border(1.dp, celeste.copy(alpha = 0.5f), RoundedCornerShape(topStart = 8.dp, bottomStart = 8.dp))
                .clickable { showSideMenuOnTap(showSideMenu, showSmallTab, isUiVisible, lastInteractionTime) }
                .padding(start = 16.dp, top = 12.dp, end = 8.dp, bottom = 12.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // End alignment right-aligns the two labels against the icon that follows them.
                Column(horizontalAlignment = Alignment.End) {
                    Text("Multipantalla", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    Text("Toca aquí", color = celeste, fontSize = 10.sp, fontWeight = FontWeight.SemiBold)
                }
                Spacer(modifier = Modifier.width(12.dp))
                Icon(
                    imageVector = Icons.Rounded.GridView,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = Color.White.copy(alpha = 0.9f)
                )
            }
        }
    }

    companion object {
        /**
         * Public entry used by the tab's clickable. It only forwards to the private helper, so any
         * caller gets the same state changes.
         */
        fun showSideMenuOnTap(
            showSideMenu: MutableState<Boolean>,
            showSmallTab: MutableState<Boolean>,
            isUiVisible: MutableState<Boolean>,
            lastInteractionTime: MutableState<Long>
        ) {
            hideSmallTabAndShowMenu(showSideMenu, showSmallTab, isUiVisible, lastInteractionTime)
        }

        private fun hideSmallTabAndShowMenu(
            showSideMenu: MutableState<Boolean>,
            showSmallTab: MutableState<Boolean>,
            isUiVisible: MutableState<Boolean>,
            lastInteractionTime: MutableState<Long>
        ) {
            // Opening the menu and closing the tab happen together, so only one of the two is
            // shown after the tap.
            showSideMenu.value = true
            showSmallTab.value = false
            isUiVisible.value = false
            // Each tap refreshes the timestamp, the same field ChannelClickHandler updates on a
            // channel tap.
            lastInteractionTime.value = System.currentTimeMillis()
        }
    }
}
