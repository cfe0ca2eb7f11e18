package com.zalvatro.v6

import kotlin.jvm.functions.Function1

/**
 * Gives every episode the null content type, so all episodes share one type.
 */
class EpisodeContentTypeLambda(private val items: List<*>) : Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? {
        // The item is read only for the index check; all items share the null content type.
        items[p1]
        return null
    }
}
