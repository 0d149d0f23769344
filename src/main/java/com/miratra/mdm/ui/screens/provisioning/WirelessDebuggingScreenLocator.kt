package com.miratra.mdm.ui.screens.provisioning

import com.miratra.mdm.provisioning.LocatedSettingsScreen
import com.miratra.mdm.provisioning.SettingsScreenKind

private class WirelessDebuggingScreenLocator(
    private val viewModel: ProvisioningViewModel,
) {

    /**
     * Finds the wireless debugging screen through the view model's shared locator.
     */
    suspend operator fun invoke(): LocatedSettingsScreen? = viewModel.settingsScreenLocator.locate(SettingsScreenKind.WIRELESS_DEBUGGING)
}
