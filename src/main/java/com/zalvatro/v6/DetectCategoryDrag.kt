/*
 * Adds up vertical drag distance in dragOffset and moves activeCategoryIndex by one each time the
 * running total passes 40 px in either direction, while consuming every drag change. dragOffset is
 * shared by all drag events of a gesture and is set back to zero when the gesture ends or is
 * cancelled, so each new gesture starts from nothing.
 */
package com.zalvatro.v6

import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import com.zalvatro.v6.network.MovieCategory

suspend fun PointerInputScope.detectCategoryDrag(
    dragOffset: MutableFloatState,
    isCategorySwitch: MutableState<Boolean>,
    activeCategoryIndex: MutableIntState,
    categories: MutableState<List<MovieCategory>>,
) {
    detectVerticalDragGestures(
        onDragEnd = { dragOffset.resetDragOffsetOnEnd() },
        onDragCancel = { dragOffset.resetDragOffsetOnCancel() },
        onVerticalDrag = { change, dragAmount ->
            handleVerticalDrag(
                isCategorySwitch,
                dragOffset,
                activeCategoryIndex,
                categories,
                change,
                dragAmount,
            )
        },
    )
}

fun MutableFloatState.resetDragOffsetOnEnd(): Any { this.floatValue = 0f; return Unit }

fun MutableFloatState.resetDragOffsetOnCancel(): Any { this.floatValue = 0f; return Unit }

fun handleVerticalDrag(
    isCategorySwitch: MutableState<Boolean>,
    dragOffset: MutableFloatState,
    activeCategoryIndex: MutableIntState,
    categories: MutableState<List<MovieCategory>>,
    change: PointerInputChange,
    dragAmount: Float,
): Any {
    change.consume()
    dragOffset.floatValue = dragOffset.floatValue + dragAmount
    // Example: drag events of 25 and 20 add up to 45, which is past 40, so index 3 becomes 2 and
    // the offset goes back to 0. Positive amounts are downward movement, which moves to the lower
    // index.
    val threshold = 40f
    if (dragOffset.floatValue > threshold) {
        if (activeCategoryIndex.intValue > 0) {
            isCategorySwitch.value = true
            activeCategoryIndex.intValue =
                activeCategoryIndex.intValue - 1
        }
        // The offset is reset even when the index is already at its limit, so the total never
        // grows without bound and each step needs another full 40 px.
        dragOffset.floatValue = 0f
    } else if (dragOffset.floatValue < -threshold) {
        if (activeCategoryIndex.intValue < categories.value.lastIndex) {
            isCategorySwitch.value = true
            activeCategoryIndex.intValue =
                activeCategoryIndex.intValue + 1
        }
        dragOffset.floatValue = 0f
    }
    return Unit
}
