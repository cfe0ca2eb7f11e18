/*
 * Records which item got focus. The category index fixed at construction and the event index
 * passed in are written into shared int states.
 */
package com.zalvatro.v6

import androidx.compose.runtime.MutableIntState

class FocusedSlotCallback(
    private val catIndex: Int,
    private val lastFocusedCat: MutableIntState,
    private val lastFocusedEv: MutableIntState
) : Function1<Int, Unit> {
    override fun invoke(i: Int) {
        lastFocusedCat.intValue = catIndex
        lastFocusedEv.intValue = i
    }
}
