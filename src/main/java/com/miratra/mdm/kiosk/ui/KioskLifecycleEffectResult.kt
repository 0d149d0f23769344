package com.miratra.mdm.kiosk.ui

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope

// Pause/dispose handler that performs no work beyond reading the owner.
class KioskLifecycleEffectResult(
    private val scope: LifecycleResumePauseEffectScope,
) : LifecyclePauseOrDisposeEffectResult {
    /**
     * The cast throws ClassCastException when the scope is not also a LifecycleOwner.
     */
    override fun runPauseOrOnDisposeEffect() {
        val owner = scope as LifecycleOwner
    }
}
