/*
 * Ignores its argument and returns null for every item given.
 */
package com.zalvatro.v6

object MovieItemsNoKey : (Any?) -> Void? {

    override fun invoke(p1: Any?): Void? {
        return null
    }
}
