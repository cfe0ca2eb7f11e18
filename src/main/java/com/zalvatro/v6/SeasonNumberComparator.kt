/*
 * Sorts seasons in ascending order of their number field.
 */
package com.zalvatro.v6

import com.zalvatro.app.SeasonUiModel
import kotlin.comparisons.compareValues

class SeasonNumberComparator : Comparator<SeasonUiModel> { override fun compare(a: SeasonUiModel, b: SeasonUiModel) = compareValues(a.number, b.number) }
