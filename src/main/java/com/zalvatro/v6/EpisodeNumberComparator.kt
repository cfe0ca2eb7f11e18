/*
 * Sorts episodes ascending by capitulo read as an integer; null or non-numeric values count as 0.
 */
package com.zalvatro.v6

import com.zalvatro.v6.network.EpisodeData
import kotlin.comparisons.compareValues

class EpisodeNumberComparator : Comparator<EpisodeData> { override fun compare(a: EpisodeData, b: EpisodeData) = compareValues(a.capitulo?.toIntOrNull() ?: 0, b.capitulo?.toIntOrNull() ?: 0) }
