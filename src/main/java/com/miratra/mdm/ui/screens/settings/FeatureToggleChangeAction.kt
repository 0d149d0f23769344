/*
 * Turns a switch change into an OnToggleFeature event with the bound toggle's feature id and the
 * new state, and sends it to the view model.
 */
package com.miratra.mdm.ui.screens.settings

class FeatureToggleChangeAction(
    private val viewModel: SettingsViewModel,
    private val toggle: FeatureToggle,
) : Function1<Boolean, Unit> {
    override fun invoke(enabled: Boolean) {
        viewModel.onEvent(
            SettingsEvent.OnToggleFeature(
                toggle.feature.id,
                enabled
            )
        )
    }
}
