/*
 * Each favorite key comes from calling key with the index and its item.
 */
package com.zalvatro.v6

class LiveTvFavoriteKeyLambda(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
