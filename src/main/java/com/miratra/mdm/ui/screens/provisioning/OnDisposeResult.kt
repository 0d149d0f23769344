/*
 * Puts the activity's recents visibility back to its default when the Compose disposable effect
 * leaves composition.
 */
package com.miratra.mdm.ui.screens.provisioning

import android.app.Activity

import androidx.compose.runtime.DisposableEffectResult

import com.miratra.mdm.provisioning.RecentsVisibility

class OnDisposeResult(
    private val activity: Activity,
) : DisposableEffectResult {
    override fun dispose() { RecentsVisibility.applyDefault(activity) }
}
