/*
 * A single shared function that returns null for every item.
 */
package com.zalvatro.v6

object NullItemKey : (Any?) -> Nothing? {
	override fun invoke(item: Any?): Nothing? = null
}
