/*
 * Sets the shared dialog state to the bound toggle only when that toggle is unsupported; for a
 * supported toggle, invoking this changes nothing.
 */
package com.miratra.mdm.ui.screens.settings

import androidx.compose.runtime.MutableState

class ShowUnsupportedDialogAction(
    private val toggle: FeatureToggle,
    private val showUnsupportedDialogFor: MutableState<FeatureToggle?>
) : Function0<Unit> {
    override fun invoke() {
        if (!toggle.isSupported) {
            showUnsupportedDialogFor.value = toggle
        }
    }
}
