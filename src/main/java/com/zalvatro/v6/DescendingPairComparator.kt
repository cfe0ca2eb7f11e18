/*
 * Orders pairs by their Long second component, largest first, so 5 comes before 2.
 */
package com.zalvatro.v6

class DescendingPairComparator<T> : Comparator<Pair<T, Long>> {
    override fun compare(a: Pair<T, Long>, b: Pair<T, Long>): Int = compareValues(b.second, a.second)
}
