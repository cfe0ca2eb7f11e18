/*
 * Returns null as the key for any item, whatever its value.
 */
package com.zalvatro.v6

private object NullGridItemKey : (Any) -> Any? {
    override fun invoke(item: Any): Any? {
        return null
    }
}
