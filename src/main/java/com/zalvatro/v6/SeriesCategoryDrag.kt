package com.zalvatro.v6

import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

import com.zalvatro.v6.network.MovieCategory

/**
 * Turns a vertical drag into a one-step category change. Each 40px of accumulated travel moves at
 * most one category; dragging down goes to the previous category, dragging up goes to the next
 * one.
 */
suspend fun PointerInputScope.detectCategoryDrag(
    dragOffset: MutableFloatState,
    isCategorySwitch: MutableState<Boolean>,
    activeCategoryIndex: MutableIntState,
    categories: MutableState<List<MovieCategory>>
) {
    detectVerticalDragGestures(
        onDragEnd = { dragOffset.floatValue = 0f },
        onDragCancel = { dragOffset.floatValue = 0f },
        onVerticalDrag = { change, dragAmount ->
            change.consume()
            dragOffset.floatValue += dragAmount
            if (dragOffset.floatValue > 40) {
                // The offset is reset even at the first or last category, so a long drag past an
                // edge never builds up into a jump later.
                if (activeCategoryIndex.intValue > 0) {
                    // The switch flag is set before the index changes, so anything reacting to the
                    // new index sees it already set.
                    isCategorySwitch.value = true
                    activeCategoryIndex.intValue -= 1
                }
                dragOffset.floatValue = 0f
            } else if (dragOffset.floatValue < -40) {
                if (activeCategoryIndex.intValue < categories.value.lastIndex) {
                    isCategorySwitch.value = true
                    activeCategoryIndex.intValue += 1
                }
                dragOffset.floatValue = 0f
            }
        }
    )
}
