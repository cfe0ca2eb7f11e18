/*
 * Turns a two-argument key function over a list into an index-only lookup.
 */
package com.zalvatro.app

class LiveTvItemKeyLambda<T>(
    private val key: (Int, T) -> Any,
    private val items: List<T>
) {
    operator fun invoke(index: Int): Any = key(index, items[index])
}
