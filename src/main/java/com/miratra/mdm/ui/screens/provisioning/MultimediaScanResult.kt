/*
 * Pairs a device snapshot with the settings screens located for it, keyed by screen kind.
 */
package com.miratra.mdm.ui.screens.provisioning

import com.miratra.mdm.provisioning.LocalProvisioningSnapshot
import com.miratra.mdm.provisioning.LocatedSettingsScreen
import com.miratra.mdm.provisioning.SettingsScreenKind

internal data class MultimediaScanResult(
    val device: LocalProvisioningSnapshot,
    val settingsScreens: Map<SettingsScreenKind, LocatedSettingsScreen>
) {
    /**
     * Returns null when the map holds no entry for that kind.
     */
    fun screen(kind: SettingsScreenKind): LocatedSettingsScreen? {
        return settingsScreens[kind]
    }
}
