/*
 * Content-type function that ignores its argument and returns null for every item.
 */
package com.zalvatro.app

internal object NullContentType : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? = null
}
