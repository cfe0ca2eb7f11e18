/*
 * Thin accessors that each read or write a single Compose state holder; a write notifies whatever
 * reads that holder, and the holder passed in decides which value is touched.
 */
package com.zalvatro.v6

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.zalvatro.v6.network.MovieItem

// The state of a movie row, read and written by the row's loader and focus handlers.

fun readMoviesList(state: MutableState<List<MovieItem>>): List<MovieItem> = state.value

fun writeMoviesList(state: MutableState<List<MovieItem>>, movies: List<MovieItem>) { state.value = movies }

fun readCurrentPage(state: MutableIntState): Int = state.intValue

fun writeCurrentPage(state: MutableIntState, page: Int) { state.intValue = page }

/**
 * Same body as readCurrentPage; the two differ only in which holder the caller passes.
 */
fun readTotalReal(state: MutableIntState): Int = state.intValue

fun writeTotalReal(state: MutableIntState, total: Int) { state.intValue = total }

fun writeHasReachedEnd(state: MutableState<Boolean>, reached: Boolean) { state.value = reached }

fun writeIsFetchingMore(state: MutableState<Boolean>, fetching: Boolean) { state.value = fetching }

fun writeCurrentItemCounter(state: MutableIntState, counter: Int) { state.intValue = counter }

/**
 * The switch time is held as a primitive Long.
 */
fun readLastCategorySwitchTime(state: MutableLongState): Long = state.longValue

fun writeLastCategorySwitchTime(state: MutableLongState, time: Long) { state.longValue = time }
