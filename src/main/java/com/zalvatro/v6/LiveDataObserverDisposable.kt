/*
 * Detaches the stored observer from its LiveData when dispose runs; attaching it beforehand is
 * left to the caller.
 */
package com.zalvatro.v6

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

class LiveDataObserverDisposable<T>(
    private val liveData: LiveData<T>,
    private val observer: Observer<in T>
) : DisposableEffectResult {

    override fun dispose() {
        liveData.removeObserver(observer)
    }
}
