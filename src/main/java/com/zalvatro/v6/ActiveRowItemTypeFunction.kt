/*
 * Gives the content type for an active-row index. The item lookup result is discarded, so an
 * out-of-range index throws and each valid index yields null, one shared type.
 */
package com.zalvatro.v6

import com.zalvatro.v6.network.MovieItem

class ActiveRowItemTypeFunction(
                                        private val items: List<MovieItem>
                                    ) : (Int) -> Any? {
                                        override fun invoke(index: Int): Any? {
                                            // Mismo tipo para todas las pelis.
                                            items[index]
                                            return null
                                        }
                                    }
