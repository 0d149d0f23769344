/*
 * Sends OnSaveClick to the bound view model when invoked.
 */
package com.miratra.mdm.ui.screens.settings

class SaveClickAction(
    private val viewModel: SettingsViewModel,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.onEvent(SettingsEvent.OnSaveClick)
    }
}
