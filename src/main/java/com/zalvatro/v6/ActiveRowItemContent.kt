package com.zalvatro.v6

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onKeyEvent
import com.zalvatro.v6.network.MovieItem

/**
 * Item content for the active row; each card gets a focus requester, key navigation, focus
 * tracking and a click handler, each cached in the composition.
 */
class ActiveRowItemContent(
                                        private val items: List<MovieItem>,
                                        private val focusRequesters: SnapshotStateMap<Int, FocusRequester>,
                                        private val currentlyFocusedMovie: MovieItem?,
                                        private val celeste: Color,
                                        private val isCwCategory: Boolean,
                                        private val isFirstEver: Boolean,
                                        private val firstRequester: FocusRequester,
                                        private val onNavigateUp: () -> Unit,
                                        private val onNavigateDown: () -> Unit,
                                        private val onMovieFocused: (Int, MovieItem) -> Unit,
                                        private val loadMoreMovies: () -> Unit,
                                        private val onMovieClick: (MovieItem) -> Unit,
                                        private val currentItemCounter: MutableIntState,
                                        private val moviesList: MutableState<List<MovieItem>>
                                    ) : (LazyItemScope, Int, Composer, Int) -> Unit {
                                        override fun invoke(
                                            scope: LazyItemScope,
                                            i: Int,
                                            composer: Composer,
                                            changed: Int
                                        ) {
                                            // Bits 1-2 describe the scope and bits 4-5 the index;
                                            // when neither is known yet, they are filled by asking
                                            // the composer.
                                            var changed = changed
                                            if ((changed and 6) == 0) {
                                                changed = changed or if (composer.changed(scope)) 4 else 2
                                            }
                                            if ((changed and 48) == 0) {
                                                changed = changed or if (composer.changed(i)) 32 else 16
                                            }
                                            // 147 masks the scope and index bits plus the force
                                            // bit; 146 means both are unchanged, so the whole item
                                            // can be skipped.
                                            if ((changed and 147) == 146 && composer.skipping) {
                                                composer.skipToGroupEnd()
                                            } else {
                                                if (isTraceInProgress()) {
                                                    traceEventStart(-1091073711, changed, -1, "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:188)")
                                                }
                                                // The item is read from the captured list, not from
                                                // moviesList, so it must match the list the row was
                                                // built with.
                                                val movie = items[i]
                                                composer.startReplaceGroup(2107022392)

                                                // Reuso del FocusRequester por indice. En la primera peli ever usamos el
                                                // requester "global"; en el resto, uno por posicion.
                                                val requester = focusRequesters.getOrPut(i) { FocusRequester() }

                                                // The navigation time state survives recomposition
                                                // and is shared with the key handler.
                                                composer.startReplaceGroup(-1178956385)
                                                var rememberedNavTime = composer.rememberedValue()
                                                if (rememberedNavTime == Composer.Empty) {
                                                    rememberedNavTime = mutableLongStateOf(0L)
                                                    composer.updateRememberedValue(rememberedNavTime)
                                                }
                                                val lastNavTime = rememberedNavTime as MutableLongState
                                                composer.endReplaceGroup()

                                                val isFocused = currentlyFocusedMovie == movie
                                                val baseModifier = Modifier
                                                    .focusRequester(if (isFirstEver && i == 0) firstRequester else requester)

                                                composer.startReplaceGroup(-1178938365)
                                                // The key handler is rebuilt only when either
                                                // navigation callback changes; lastNavTime stays the
                                                // same object.
                                                val keyHandlerChanged = composer.changed(onNavigateUp) or composer.changed(onNavigateDown)
                                                var keyHandler = composer.rememberedValue()
                                                if (keyHandlerChanged || keyHandler == Composer.Empty) {
                                                    keyHandler = FocusKeyHandler(onNavigateUp, onNavigateDown, lastNavTime)
                                                    composer.updateRememberedValue(keyHandler)
                                                }
                                                composer.endReplaceGroup()
                                                val keyModifier = baseModifier.onKeyEvent(keyHandler as (KeyEvent) -> Boolean)

                                                composer.startReplaceGroup(-1178912632)
                                                // The index counts as changed when its bits say
                                                // "changed" or are uncertain and the composer
                                                // reports a new value.
                                                val indexBits = (changed and 112) xor 48
                                                // Any change in index, movie or callbacks rebuilds
                                                // the focus handler, so it never keeps a stale
                                                // position or movie.
                                                val focusHandlerChanged = ((indexBits > 32 && composer.changed(i)) || (changed and 48) == 32) or
                                                    composer.changed(onMovieFocused) or
                                                    composer.changedInstance(movie) or
                                                    composer.changed(loadMoreMovies)
                                                var focusHandler = composer.rememberedValue()
                                                if (focusHandlerChanged || focusHandler == Composer.Empty) {
                                                    focusHandler = FocusChangeHandler(
                                                        i,
                                                        onMovieFocused,
                                                        movie,
                                                        loadMoreMovies,
                                                        currentItemCounter,
                                                        moviesList
                                                    )
                                                    composer.updateRememberedValue(focusHandler)
                                                }
                                                composer.endReplaceGroup()
                                                val cardModifier = keyModifier.onFocusChanged(focusHandler as (FocusState) -> Unit)

                                                composer.startReplaceGroup(-1178898674)
                                                // The click handler captures isFocused and the
                                                // requester, so a change in either also rebuilds it.
                                                val clickChanged = composer.changed(isFocused) or
                                                    composer.changed(onMovieClick) or
                                                    composer.changedInstance(movie) or
                                                    composer.changed(requester) or
                                                    composer.changed(onMovieFocused) or
                                                    ((indexBits > 32 && composer.changed(i)) || (changed and 48) == 32)
                                                var onClick = composer.rememberedValue()
                                                if (clickChanged || onClick == Composer.Empty) {
                                                    onClick = FocusCardOnClick(isFocused, onMovieClick, movie, requester, onMovieFocused, i, currentItemCounter)
                                                    composer.updateRememberedValue(onClick)
                                                }
                                                composer.endReplaceGroup()

                                                // changed is 0, so MoviePosterItem compares every
                                                // argument itself.
                                                MoviePosterItem(
                                                    movie = movie,
                                                    borderColor = celeste,
                                                    category = isCwCategory,
                                                    modifier = cardModifier,
                                                    onClick = onClick as () -> Unit,
                                                    composer = composer,
                                                    changed = 0,
                                                    intParam = 0
                                                )
                                                composer.endReplaceGroup()
                                                if (isTraceInProgress()) {
                                                    traceEventEnd()
                                                }
                                            }
                                        }
                                    }
