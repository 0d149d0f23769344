package com.miratra.mdm.ui.screens.provisioning

import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope

/** Pause-or-dispose result of the resume effect; nothing needs undoing. */
class OnPauseOrDisposeResult(
    private val scope: LifecycleResumePauseEffectScope,
) : LifecyclePauseOrDisposeEffectResult {
    /**
     * Runs on every pause as well as disposal, so anything added here repeats per pause.
     */
    override fun runPauseOrOnDisposeEffect() {
    }
}
