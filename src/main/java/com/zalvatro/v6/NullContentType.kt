/*
 * Content-type function that returns null for every item.
 */
package com.zalvatro.v6

object NullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
