package com.miratra.mdm.ui.screens.provisioning

import com.miratra.mdm.provisioning.LocatedSettingsScreen
import com.miratra.mdm.provisioning.SettingsScreenKind

private class DeveloperOptionsScreenLocator(
    private val viewModel: ProvisioningViewModel,
) {

    /**
     * Finds the developer options screen through the view model's shared locator.
     */
    suspend operator fun invoke(): LocatedSettingsScreen? = viewModel.settingsScreenLocator.locate(SettingsScreenKind.DEVELOPER_OPTIONS)
}
