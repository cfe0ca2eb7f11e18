package com.zalvatro.v6

import com.zalvatro.v6.network.MovieCategory

/**
 * Key selector that gives no explicit key, so the list falls back to positional keys.
 */
object NullItemKey : Function1<MovieCategory, Nothing?> {
    override fun invoke(cat: MovieCategory): Nothing? = null
}
