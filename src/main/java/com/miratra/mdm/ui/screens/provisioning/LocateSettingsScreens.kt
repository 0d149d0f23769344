package com.miratra.mdm.ui.screens.provisioning

import com.miratra.mdm.provisioning.LocatedSettingsScreen
import com.miratra.mdm.provisioning.SettingsScreenKind

/**
 * Locates each [SettingsScreenKind] through the view model's settings screen locator.
 * Screens that cannot be located on this device are left out of the map.
 */
internal fun ProvisioningViewModel.locateSettingsScreens(): Map<SettingsScreenKind, LocatedSettingsScreen> {
  // Kinds are visited in declaration order, and toMap keeps that order with one entry per kind.
  return SettingsScreenKind.values()
    .mapNotNull { kind -> settingsScreenLocator.locate(kind)?.let { kind to it } }
    .toMap()
}
