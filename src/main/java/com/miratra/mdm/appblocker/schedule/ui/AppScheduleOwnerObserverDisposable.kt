package com.miratra.mdm.appblocker.schedule.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Removes the observer from the owner's lifecycle when the effect leaves the composition.
 */
internal class AppScheduleOwnerObserverDisposable(private val lifecycleOwner: LifecycleOwner, private val observer: LifecycleEventObserver) : DisposableEffectResult {
    /**
     * The owner's lifecycle is read when disposed, not captured earlier, so removal uses whatever
     * lifecycle the owner reports then.
     */
    override fun dispose(): Unit = lifecycleOwner.lifecycle.removeObserver(observer)
}
