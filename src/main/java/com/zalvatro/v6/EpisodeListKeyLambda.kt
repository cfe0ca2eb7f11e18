/*
 * Builds each item's key by calling key with the index and the item stored there.
 */
package com.zalvatro.v6

import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2

class EpisodeListKeyLambda(private val key: Function2<Int, @ParameterName("item") Any?, Any>, private val items: List<*>) :
    Function1<Int, Any> {
    override fun invoke(p1: Int): Any {
        return key.invoke(p1, items[p1])
    }
}
