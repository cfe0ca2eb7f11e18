/*
 * Sorts favorites newest first by swapping the arguments, so a larger addedTime comes earlier.
 */
package com.zalvatro.v6

import com.zalvatro.app.FavoriteItem
import kotlin.comparisons.compareValues

private class FavoritesByAddedTimeDescending : Comparator<FavoriteItem> {
    override fun compare(o1: FavoriteItem, o2: FavoriteItem): Int {
        return compareValues(o2.addedTime, o1.addedTime)
    }
}
