package com.zalvatro.v6

// No tiene acciones reales.
internal object PeekRowEmptyAction : () -> Unit {
    /**
     * Stateless, so one instance can be remembered and shared by every card.
     */
    override fun invoke() {}
}
