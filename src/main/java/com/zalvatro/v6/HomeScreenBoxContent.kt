/*
 * Renders the home screen's section picker inside a BoxWithConstraints: a spinner while loading,
 * otherwise a two-column grid in portrait or a horizontally centred row with an animated title and
 * description in landscape. The caller owns the selected index, and cards report focus back
 * through onIndexChange. Each card composed registers its FocusRequester in a shared index-keyed
 * map, and a LaunchedEffect uses that map to restore focus whenever the filtered section list
 * changes. In portrait a click always runs handleSectionAction, while in landscape the first click
 * on an unselected card only selects and focuses it.
 */
package com.zalvatro.v6

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.zalvatro.v6.network.SectionItem

import kotlinx.coroutines.launch

/**
 * Draws the loading or section UI for one BoxWithConstraints pass. celeste is turned into a
 * Compose Color through its packed ULong form, so it must already hold a value in that encoding
 * rather than a plain ARGB int.
 */
@Composable
internal fun HomeScreenBoxContent(
    scope: BoxWithConstraintsScope,
    celeste: Long,
    selectedIndex: Int,
    isPortrait: Boolean,
    onIndexChange: (Int) -> Unit,
    gridState: LazyGridState,
    unreadMessagesCount: Int,
    handleSectionAction: (SectionItem) -> Unit,
    isLoading: MutableState<Boolean>,
    sections: MutableState<List<SectionItem>>,
    listState: LazyListState
) {
        // Read only by the landscape branch, where it sets the row padding that centres cards.
        val containerWidth = scope.maxWidth
            
            if (isLoading.value) {
                CircularProgressIndicator(color = Color(celeste.toULong()))
            } else {
                // Used only to run the landscape row's scroll animation from inside the focus
                // callback.
                val coroutineScope = rememberCoroutineScope()
                // Keys are positions in currentSections, not section identities, so after
                // filtering changes the list, an index may point at a different card. Entries are
                // written only as lazy items compose.
                val focusRequestersMap = remember { mutableMapOf<Int, FocusRequester>() }
                // Records that index 0 has received its first focus, so the fallback reset to 0
                // below happens at most until then.
                val hasInitialFocus = remember { mutableStateOf(false) }
                // The downloads section is only offered in portrait
                val currentSections = sections.value.filter { s -> s.type != "descargas" || isPortrait }

                // Restarts whenever the filtered list stops being equal to the previous one, such
                // as on rotation when the downloads entry appears or disappears. The ?. calls skip
                // any index whose card has not been composed yet.
                LaunchedEffect(currentSections) {
                    if (currentSections.isNotEmpty()) {
                        // A valid index is re-sent and refocused. For example, with 5 sections and
                        // selectedIndex 2, the effect calls onIndexChange(2) and focuses the third
                        // card.
                        if (selectedIndex in currentSections.indices) {
                            onIndexChange(selectedIndex)
                            focusRequestersMap[selectedIndex]?.requestFocus()
                            if (selectedIndex == 0) hasInitialFocus.value = true
                        } else if (selectedIndex == -1) {
                            focusRequestersMap[0]?.requestFocus()
                        } else if (!hasInitialFocus.value) {
                            onIndexChange(0)
                            focusRequestersMap[0]?.requestFocus()
                            hasInitialFocus.value = true
                        }
                    }
                }

                if (isPortrait) {
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(2),
                        modifier = Modifier.fillMaxSize(),
                        state = gridState,
                        contentPadding = PaddingValues(start = 20.dp, top = 130.dp, end = 20.dp, bottom = 120.dp),
                        verticalArrangement = Arrangement.spacedBy(25.dp),
                        horizontalArrangement = Arrangement.spacedBy(15.dp)
                    ) {
                        // Giving every item the same contentType lets the grid reuse composed
                        // cards for any section.
                        itemsIndexed(currentSections, contentType = { _, _ -> "section_grid_item" }) { index, section ->
                            val itemFocusRequester = remember { FocusRequester() }
                            // Re-composing a slot overwrites the entry with that slot's remembered
                            // requester, so the map follows whichever card currently sits at the
                            // index.
                            focusRequestersMap[index] = itemFocusRequester
                            val isSelected = (selectedIndex == index)
                        SectionCardItem(
                                section = section,
                                isSelected = isSelected,
                                isCompact = false,
                                messageCount = if (section.type == "msj") unreadMessagesCount else 0,
                                modifier = Modifier
                                    .focusRequester(itemFocusRequester)
                                    .onFocusChanged { state ->
                                        if (state.isFocused) {
                                            // Moving focus onto a card is what selects it, so
                                            // D-pad navigation and clicks share one path through
                                            // onIndexChange.
                                            onIndexChange(index)
                                        }
                                    },
                                onClick = { handleSectionAction(section) }
                            )
                        }
                    }
                } else {
                    // Padding that lets the first and last 200dp card sit in the centre
                    val horizontalPadding = (containerWidth - 200.dp) / 2
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // listState is supplied by the caller, so its scroll position survives
                        // this composable being recreated.
                        LazyRow(
                            modifier = Modifier.fillMaxWidth(),
                            state = listState,
                            contentPadding = PaddingValues(horizontal = horizontalPadding),
                            horizontalArrangement = Arrangement.spacedBy(30.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            itemsIndexed(currentSections, contentType = { _, _ -> "section_row_item" }) { index, section ->
                                val itemFocusRequester = remember { FocusRequester() }
                                focusRequestersMap[index] = itemFocusRequester
                                val isSelected = (selectedIndex == index)
                                SectionCardItem(
                                    section = section,
                                    isSelected = isSelected,
                                    isCompact = false,
                                    messageCount = if (section.type == "msj") unreadMessagesCount else 0,
                                    modifier = Modifier
                                        .focusRequester(itemFocusRequester)
                                        .onFocusChanged { state ->
                                            if (state.isFocused) {
                                                onIndexChange(index)
                                                // animateScrollToItem aligns the item's start with
                                                // the start of the content area, and the padding
                                                // turns that into centring. For example, with a
                                                // 1000dp container the padding is 400dp, so the
                                                // 200dp card lands between 400dp and 600dp.
                                                coroutineScope.launch {
                                                    listState.animateScrollToItem(index)
                                                }
                                            }
                                        },
                                    onClick = {
                                        if (isSelected) {
                                            handleSectionAction(section)
                                        } else {
                                            onIndexChange(index)
                                            // Requesting focus fires onFocusChanged above, which
                                            // also scrolls this card to the centre.
                                            itemFocusRequester.requestFocus()
                                        }
                                    }
                                )
                            }
                        }

                        Spacer(modifier = Modifier.height(40.dp))

                        // Mirrors the effect's handling of -1, so the caption shows the first
                        // section before any selection is reported.
                        val safeIndex = if (selectedIndex != -1) selectedIndex else 0
                        // An index past the end yields null, which renders an empty caption
                        // instead of throwing.
                        val selectedSection = currentSections.getOrNull(safeIndex)

                        // The transition runs only when the target compares unequal to the
                        // previous section, so re-selecting the same entry causes no fade.
                        AnimatedContent(
                            targetState = selectedSection,
                            transitionSpec = { createContentTransform(this) },
                            label = "TextTransition",
                            content = { section ->
                                Column(
                                    modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    if (section != null) {
                                        Text(
                                            text = section.name,
                                            style = MaterialTheme.typography.displayMedium.copy(fontWeight = FontWeight.Bold, color = Color.White),
                                            textAlign = TextAlign.Center
                                        )
                                        Spacer(modifier = Modifier.height(12.dp))
                                        // Types without a matching string resource get an empty
                                        // description line, while the name above still shows.
                                        val sectionDesc = when(section.type) {
                                            "movies" -> stringResource(id = R.string.section_movies)
                                            "series" -> stringResource(id = R.string.section_series)
                                            "mylist" -> stringResource(id = R.string.section_mylist)
                                            "msj" -> stringResource(id = R.string.section_msj)
                                            "preferences" -> stringResource(id = R.string.section_preferences)
                                            "descargas" -> stringResource(id = R.string.section_downloads)
                                            else -> ""
                                        }
                                        Text(
                                            text = sectionDesc,
                                            style = MaterialTheme.typography.headlineSmall,
                                            color = Color.White.copy(alpha = 0.7f),
                                            textAlign = TextAlign.Center
                                        )
                                    }
                                }
                            }
                        )
                    }
                }
            }
}

/**
 * Builds a 300ms crossfade in which the old caption fades fully out while the new one fades fully
 * in over the same interval.
 */
private fun createContentTransform(scope: AnimatedContentTransitionScope<*>): ContentTransform {
    return (fadeIn(animationSpec = tween(300), initialAlpha = 0f)).togetherWith(
        fadeOut(animationSpec = tween(300), targetAlpha = 0f)
    )
}
