/*
 * Index callback that ignores its argument, for a (Int) -> Unit slot.
 */
package com.zalvatro.v6

object NoOpIntHandler : (Int) -> Unit {
    override fun invoke(index: Int) {}
}
