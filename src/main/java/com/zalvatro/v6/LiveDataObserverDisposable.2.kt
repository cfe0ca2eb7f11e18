package com.zalvatro.v6

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * DisposableEffectResult that removes the observer from the LiveData when disposed.
 */
class LiveDataObserverDisposable<T>(
    private val liveData: LiveData<T>,
    private val observer: Observer<in T>
) : DisposableEffectResult {
    /**
     * Runs when the effect leaves composition or its keys change, so the LiveData stops holding
     * and calling this observer.
     */
    override fun dispose() {
        liveData.removeObserver(observer)
    }
}
