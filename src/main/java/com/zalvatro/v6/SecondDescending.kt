package com.zalvatro.v6

/**
 * Orders pairs by their Long in descending order; ties keep the relative order the sort gives
 * them.
 */
class SecondDescending<T> : Comparator<Pair<T, Long>> {
    override fun compare(o: Pair<T, Long>, o1: Pair<T, Long>): Int =
        o1.second.compareTo(o.second)
}
