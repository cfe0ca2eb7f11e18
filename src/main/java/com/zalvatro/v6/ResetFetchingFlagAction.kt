package com.zalvatro.v6

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

/**
 * Restablece el indicador de carga de más series.
 */
class ResetFetchingFlagAction(
    private val isFetchingMore: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope is unused; it only matches the suspend action signature.
     */
    override suspend operator fun invoke(scope: CoroutineScope) {
        isFetchingMore.value = false
    }
}
