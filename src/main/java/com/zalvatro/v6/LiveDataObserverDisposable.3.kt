package com.zalvatro.v6

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * Detaches the observer when the effect leaves composition, so updates stop reaching disposed UI.
 */
class LiveDataObserverDisposable(private val liveData: LiveData<Any?>, private val observer: Observer<Any?>) :
    DisposableEffectResult {
    override fun dispose() {
        liveData.removeObserver(observer)
    }
}
