package com.miratra.mdm.appblocker.schedule.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

/**
 * Removes the observer from the given lifecycle when the effect leaves the composition.
 */
internal class AppScheduleLifecycleObserverDisposable(private val processLifecycle: Lifecycle, private val observer: LifecycleEventObserver) : DisposableEffectResult {
    /**
     * Removes from the lifecycle given at construction, so it must be the same lifecycle the
     * observer was added to.
     */
    override fun dispose(): Unit = processLifecycle.removeObserver(observer)
}
