/*
 * When invoked, sets the shared dialog state to the bound toggle, and composables reading that
 * state recompose.
 */
package com.miratra.mdm.ui.screens.settings

import androidx.compose.runtime.MutableState

class ShowInfoDialogAction(
    private val toggle: FeatureToggle,
    private val showInfoDialogFor: MutableState<FeatureToggle?>
) : Function0<Unit> {
    override fun invoke() {
        showInfoDialogFor.value = toggle
    }
}
