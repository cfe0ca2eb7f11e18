/*
 * Orders pairs by their Long second value, largest first.
 */
package com.zalvatro.v6

class SecondDescending<T> : Comparator<Pair<T, Long>> {
    override fun compare(a: Pair<T, Long>, b: Pair<T, Long>): Int =
        b.second.compareTo(a.second)
}
