package com.miratra.mdm.appblocker.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

// Detaches the lifecycle observer when the effect leaves the composition.
class ObserverDisposable(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    /**
     * Removes only this observer from the lifecycle, so it gets no further events after disposal.
     */
    override fun dispose() = lifecycle.removeObserver(observer)
}
