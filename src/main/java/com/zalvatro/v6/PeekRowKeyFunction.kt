/*
 * Turns the caller's (index, item) key lambda into an index-only function for the preview row; for
 * example, index 0 becomes key(0, items[0]).
 */
package com.zalvatro.v6

import com.zalvatro.v6.network.MovieItem

class PeekRowKeyFunction(
                                        private val key: (Int, MovieItem) -> Any,
                                        private val items: List<MovieItem>
                                    ) : (Int) -> Any {
                                        override fun invoke(index: Int): Any = key(index, items[index])
                                    }
