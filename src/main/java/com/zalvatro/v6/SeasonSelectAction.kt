/*
 * Click action that makes the season at index the selected season.
 */
package com.zalvatro.v6

import androidx.compose.runtime.MutableIntState

class SeasonSelectAction(private val index: Int, private val selectedSeasonIndex: MutableIntState) : Function0<Unit> {
    override fun invoke() { selectedSeasonIndex.intValue = index }
}
