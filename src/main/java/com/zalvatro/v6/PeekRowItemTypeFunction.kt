/*
 * Gives the preview-row content type. The item lookup only matters by throwing on a bad index;
 * every valid index returns null, one shared type.
 */
package com.zalvatro.v6

import com.zalvatro.v6.network.MovieItem

class PeekRowItemTypeFunction(
                                        private val items: List<MovieItem>
                                    ) : (Int) -> Any? {
                                        override fun invoke(index: Int): Any? {
                                            items[index]
                                            return null
                                        }
                                    }
