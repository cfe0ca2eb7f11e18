package com.zalvatro.app

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalvatro.v6.network.MovieCategory
import com.zalvatro.v6.network.MovieItem
import kotlinx.coroutines.delay

@Composable
fun CategoryActiveRowSeries(
    apiUrl: String,
    category: MovieCategory,
    initialFocusedIndex: Int,
    isFirstEver: Boolean,
    firstRequester: FocusRequester,
    width: Long,
    categorySeriesCache: MutableMap<String, List<MovieItem>>,
    categoryPageCache: MutableMap<String, Int>,
    categoryTotalCache: MutableMap<String, Int>,
    focusedItem: MovieItem?,
    onSerieFocused: (MovieItem, Int) -> Unit,
    onSerieClick: (MovieItem) -> Unit,
    onNavigateUp: () -> Boolean,
    onNavigateDown: () -> Boolean)
{


    // This scope is tied to the composition, so loads started from it are cancelled when the row
    // leaves.
    val scope = rememberCoroutineScope()

    // ✅ Inicializar con caché si existe
    var seriesList by remember {
        // The cache entry for this category wins over category.contenido, so a row that mounts
        // again keeps items already paged in.
        mutableStateOf(categorySeriesCache[category.cve] ?: category.contenido)
    }
    var currentPage by remember {
        mutableIntStateOf(categoryPageCache[category.cve] ?: 1)
    }
    var totalItems by remember {
        mutableIntStateOf(categoryTotalCache[category.cve] ?: category.total)
    }
    var isLoading by remember { mutableStateOf(false) }
    var hasLoadedInitial by remember { mutableStateOf(false) }
    val listState = rememberLazyListState()

    // ✅ Mapa de FocusRequesters por índice
    val focusRequesters = remember { mutableStateMapOf<Int, FocusRequester>() }

    // This value is one-based for display, so an initialFocusedIndex of 0 shows as "1".
    var focusedPositionSerie by remember { mutableIntStateOf(initialFocusedIndex + 1) }

    // ✅ Caso especial: Events (cw_virtual_series)
    val isCategoryEvent = category.cve == "cw_virtual_series"

    // ✅ Restaurar foco al montar el componente
    LaunchedEffect(Unit) {
        if (seriesList.isNotEmpty()) {
            // The isNotEmpty check above is required because lastIndex is -1 on an empty list, and
            // coerceIn(0, -1) throws. With 10 items, an initialFocusedIndex of 12 is clamped to 9.
            val safeIndex = initialFocusedIndex.coerceIn(0, seriesList.lastIndex)

            // requestFocus throws when its requester is not yet attached to an item, so failures
            // here are caught to keep them from crashing the row.
            try {

                // Hacer scroll al índice inicial
                listState.scrollToItem(safeIndex)

                // Esperar a que el item sea visible
                delay(50)

                // Obtener el FocusRequester para este índice
                val requester = focusRequesters.getOrPut(safeIndex) { FocusRequester() }


                // ✅ SOLO solicitar foco si NO es la app inicial
                if (!isFirstEver) {
                    requester.requestFocus()

                }

            } catch (e: Exception) {

            }
        }
    }

    // State is passed as getter and setter lambdas, so each call reads current values and writes
    // results back to both the row state and the shared caches.
    val loadMore = ScreenContentAction(isCategoryEvent, scope, { hasLoadedInitial }, { isLoading }, { isLoading = it }, { currentPage }, { currentPage = it }, apiUrl, category, categorySeriesCache, categoryPageCache, categoryTotalCache, { seriesList }, { totalItems }, { seriesList = it }, { totalItems = it })

    // ✅ Detecta cuándo hay que cargar más series
    val shouldLoadMore by remember {
        // derivedStateOf makes readers update only when the boolean flips, not on every scroll
        // frame.
        derivedStateOf { ListScrollChecker(listState, { seriesList }).invoke() }
    }

    // This is keyed on the derived flag, so it runs again only when the flag changes. Staying at
    // the end of the list therefore triggers one load until the flag drops and rises again.
    LaunchedEffect(shouldLoadMore) {
        if (shouldLoadMore) {
            loadMore()
        }
    }

    // -----------------------------------------------------------------------------
    // UI
    // -----------------------------------------------------------------------------
    Column(
        modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 50.dp, vertical = 5.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Bottom,
        ) {
            Text(text = category.nombre, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)

            Row(modifier = Modifier.background(Color.Transparent).padding(horizontal = 8.dp, vertical = 4.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top)
            {
                Text(text = focusedPositionSerie.toString(), color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                // This falls back to the number of loaded items when the reported total is 0.
                val txtTotal = if (totalItems > 0) totalItems else seriesList.size
                Text(text = "$txtTotal / ", color = Color.Gray, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
        }

        LazyRow(
            modifier = Modifier.fillMaxWidth().graphicsLayer(),
            state = listState,
            contentPadding = PaddingValues(start = 50.dp, top = 10.dp, end = 250.dp, bottom = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            flingBehavior = rememberSnapFlingBehavior(listState),
            content = LazyListBuilder2(seriesList, focusRequesters, focusedItem, width, isCategoryEvent, isFirstEver, firstRequester, onNavigateUp, onNavigateDown, onSerieFocused, loadMore, onSerieClick, { focusedPositionSerie }, isLoading)
        )
    }
}
