/*
 * Shared zero-argument action that does nothing when invoked.
 */
package com.zalvatro.v6

object PeekRowNoopAction : Function0<Unit> {
    override fun invoke() {
    }
}
