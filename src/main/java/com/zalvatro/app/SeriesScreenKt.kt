package com.zalvatro.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalvatro.v6.network.MovieCategory
import com.zalvatro.v6.network.MovieItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun getFocusedIndex(state: MutableIntState): Int = state.intValue

fun setFocusedIndex(state: MutableIntState, i: Int) {
    state.intValue = i
}

private fun getLoadingMore(state: MutableState<Boolean>): Boolean = state.value

fun setLoadingMore(state: MutableState<Boolean>, z: Boolean) {
    state.value = z
}

private fun getNoMorePages(state: MutableState<Boolean>): Boolean = state.value

fun setNoMorePages(state: MutableState<Boolean>, z: Boolean) {
    state.value = z
}

private fun getPageCount(state: MutableIntState): Int = state.intValue

fun setPageCount(state: MutableIntState, i: Int) {
    state.intValue = i
}

// Requests the next page unless a load is already running or the end was reached
private fun loadMoreSeries(
    noMore: Boolean,
    scope: CoroutineScope,
    noMorePages: MutableState<Boolean>,
    isLoadingMore: MutableState<Boolean>,
    lastLoadedPage: MutableIntState,
    sourceId: String,
    category: MovieCategory,
    cache: Map<String, List<MovieItem>>,
    pageCache: Map<String, List<MovieItem>>,
    metaCache: Map<String, List<MovieItem>>,
    serieList: MutableState<List<MovieItem>>,
    pageCount: MutableIntState
) {
    // When the caller already knows the end is reached, only the flag is set and no request is
    // made.
    if (noMore) {
        setNoMorePages(noMorePages, true)
    } else if (!getLoadingMore(isLoadingMore) && !getNoMorePages(noMorePages)) {
        // Set before launching so that repeated scroll triggers during an in-flight request are
        // skipped by the check above.
        setLoadingMore(isLoadingMore, true)
        // The page number is read once, before the coroutine starts. For example, last loaded page
        // 3 requests page 4.
        val nextPage = getLastLoadedPage(lastLoadedPage) + 1
        // The page fetch runs on the IO dispatcher, off the UI thread.
        scope.launch(Dispatchers.IO) {
            loadMoreSeriesPage(
                sourceId, nextPage, category, cache, pageCache, metaCache,
                serieList, lastLoadedPage, pageCount, noMorePages, isLoadingMore
            )
        }
    }
}

// True once the last visible item is within four items of the end of the list
private fun shouldLoadMore(state: LazyListState, serieList: MutableState<List<MovieItem>>): Boolean {
    val info = state.layoutInfo.visibleItemsInfo.lastOrNull()
    // With 20 series, this is true once the last visible index is 16 or more. With fewer than four
    // series, any visible item triggers it.
    return info != null && info.index >= getSerieList(serieList).size - 4
}

private fun seriesRowContent(
    serieList: MutableState<List<MovieItem>>,
    savedFocusKeysBySeries: SnapshotStateMap<String, String>,
    item: MovieItem,
    accentColor: Color,
    hasFocus: Boolean,
    isDiscovered: Boolean,
    requester: FocusRequester,
    restoreFocusJob: () -> Unit,
    clearRestoreFocusKey: () -> Unit,
    onSerieClicked: (MovieItem, String) -> Unit,
    onItemFocused: () -> Unit,
    reportTvScrollBusy: (Boolean) -> Unit,
    lastLoadedPage: MutableIntState,
    isLoadingMore: MutableState<Boolean>,
    lazyRow: LazyListScope
) {
    val seriesList = getSerieList(serieList)
    // Items are keyed by cve, so each cve must be unique within the list. Focus and scroll
    // position then follow the item when pages are appended.
    lazyRow.itemsIndexed(seriesList, key = ::serieKey) { index, serie ->
        SeriesRowItem(
            index, serie, seriesList, savedFocusKeysBySeries, item, accentColor, hasFocus, isDiscovered,
            requester, restoreFocusJob, clearRestoreFocusKey, onSerieClicked, onItemFocused,
            reportTvScrollBusy, lastLoadedPage, serieList
        )
    }
    // The spinner is an extra trailing item after the last series, shown only while a page is
    // loading.
    if (getLoadingMore(isLoadingMore)) {
        lazyRow.item {
            CircularProgressIndicator(color = accentColor)
        }
    }
}

/**
 * The index is ignored, so a series keeps the same key when its position changes.
 */
private fun serieKey(index: Int, serie: MovieItem): Any {
    return serie.cve
}

fun getLastResetUnderLimitTime(state: MutableLongState): Long = state.longValue

fun setLastResetUnderLimitTime(state: MutableLongState, l: Long) {
    state.longValue = l
}

fun getSerieList(state: MutableState<List<MovieItem>>): List<MovieItem> = state.value

fun setSerieList(state: MutableState<List<MovieItem>>, list: List<MovieItem>) {
    state.value = list
}

fun getLastLoadedPage(state: MutableIntState): Int = state.intValue

fun setLastLoadedPage(state: MutableIntState, i: Int) {
    state.intValue = i
}

@Composable
fun CategoryPeekRowSeries(category: MovieCategory, cache: Map<String, List<MovieItem>>) {
    // A cached list for the category takes precedence over the content it was delivered with.
    val list = cache[category.cve] ?: category.contenido
    // This id marks the continue-watching row, which its items are told about.
    val isContinueWatching = category.cve == "cw_virtual_series"
    // The peek row is drawn dimmed and cannot be scrolled by the user.
    Column(modifier = Modifier.graphicsLayer(alpha = 0.55f)) {
        Text(
            text = category.nombre,
            modifier = Modifier.padding(start = 50.dp, top = 6.dp, bottom = 12.dp),
            color = Color.Gray,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold
        )
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(start = 50.dp, end = 50.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            userScrollEnabled = false
        ) {
            peekRowContent(list, isContinueWatching, this)
        }
    }
}

private fun peekRowContent(list: List<MovieItem>, isContinueWatching: Boolean, lazyRow: LazyListScope) {
    val peekList = list.v()
    lazyRow.itemsIndexed(peekList) { index, serie ->
        SeriesPeekItem(index, serie, isContinueWatching)
    }
}
