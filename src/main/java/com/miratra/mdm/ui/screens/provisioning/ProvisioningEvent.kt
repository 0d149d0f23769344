/*
 * Signals sent to the UI: a snackbar message, a settings screen or action to open, or device-owner
 * activation.
 */
package com.miratra.mdm.ui.screens.provisioning

import com.miratra.mdm.provisioning.LocatedSettingsScreen

internal sealed class ProvisioningEvent {
    data class ShowSnackbar(val message: String) : ProvisioningEvent()
    data class OpenSettings(val screen: LocatedSettingsScreen) : ProvisioningEvent()
    data class OpenSettingsAction(val action: String) : ProvisioningEvent()
    data object DeviceOwnerActivated : ProvisioningEvent()
}
