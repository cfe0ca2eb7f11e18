/*
 * Adapts a two-argument key lambda to an index-only function by passing the index and the item
 * there; for example, index 3 gives key(3, items[3]).
 */
package com.zalvatro.v6

import com.zalvatro.v6.network.MovieItem

class ActiveRowKeyFunction(
                                        private val key: (Int, MovieItem) -> Any,
                                        private val items: List<MovieItem>
                                    ) : (Int) -> Any {
                                        override fun invoke(index: Int): Any = key(index, items[index])
                                    }
