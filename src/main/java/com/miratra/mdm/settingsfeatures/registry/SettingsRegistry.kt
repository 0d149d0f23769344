/*
 * Gathers settings entries into one read-only list, so callers can walk navigation, toggle and
 * action entries through the shared SettingsFeature type. Each entry is a Kotlin object, so the
 * list holds those singletons, not fresh instances, and it is built once, when SettingsRegistry is
 * first accessed. Adding a setting means writing its object and appending it here; an object left
 * out of this list never appears through the registry.
 */
package com.miratra.mdm.settingsfeatures.registry

import com.miratra.mdm.settingsfeatures.api.SettingsFeature
import com.miratra.mdm.settingsfeatures.impl.ExportSettingsAction
import com.miratra.mdm.settingsfeatures.impl.ImportPresetAction
import com.miratra.mdm.settingsfeatures.impl.InstallApkFromFileAction
import com.miratra.mdm.settingsfeatures.impl.LockSettingsAction
import com.miratra.mdm.settingsfeatures.impl.NavigateToAppScheduleSetting
import com.miratra.mdm.settingsfeatures.impl.NavigateToAppSelectionSetting
import com.miratra.mdm.settingsfeatures.impl.NavigateToChangePasswordSetting
import com.miratra.mdm.settingsfeatures.impl.NavigateToDeviceHealthSetting
import com.miratra.mdm.settingsfeatures.impl.NavigateToFirewallSetting
import com.miratra.mdm.settingsfeatures.impl.NavigateToFirewallTracksSetting
import com.miratra.mdm.settingsfeatures.impl.NavigateToFrpSetting
import com.miratra.mdm.settingsfeatures.impl.NavigateToKioskModeSetting
import com.miratra.mdm.settingsfeatures.impl.NavigateToLogsSetting
import com.miratra.mdm.settingsfeatures.impl.NavigateToNetfreeCertificatesSetting
import com.miratra.mdm.settingsfeatures.impl.NavigateToSecureDnsSetting
import com.miratra.mdm.settingsfeatures.impl.NavigateToSiteBlockSetting
import com.miratra.mdm.settingsfeatures.impl.NavigateToUninstallProtectionSetting
import com.miratra.mdm.settingsfeatures.impl.RemovalOptionsAction
import com.miratra.mdm.settingsfeatures.impl.ShowBootToastSetting
import com.miratra.mdm.settingsfeatures.impl.ToggleBlockSystemUpdateAppsSetting
import com.miratra.mdm.settingsfeatures.impl.ToggleDonationUnlockSetting
import com.miratra.mdm.settingsfeatures.impl.ToggleMiniStorePasswordSetting
import com.miratra.mdm.settingsfeatures.impl.ToggleUiControlTypeSetting
import com.miratra.mdm.settingsfeatures.impl.ToggleUiPositionSetting
import com.miratra.mdm.settingsfeatures.impl.ToggleUpdateNotifySetting
import com.miratra.mdm.settingsfeatures.impl.ToggleUpdatesSetting
import com.miratra.mdm.settingsfeatures.impl.ToggleWatermarkSetting
import com.miratra.mdm.settingsfeatures.impl.UpdateChannelAction
import com.miratra.mdm.settingsfeatures.impl.WatermarkAction

object SettingsRegistry {
    /**
     * Holds 29 entries in a fixed order, and listOf keeps that order without removing duplicates,
     * so listing an object twice would give two identical entries. ActionSetting objects such as
     * UpdateChannelAction fit in a List<SettingsFeature> only because ActionSetting is a subtype
     * of SettingsFeature. The order does not group by category: WatermarkAction
     * (DEVICE_AND_SYSTEM) sits between toggle entries, and UpdateChannelAction (APP_MAINTENANCE)
     * follows NavigateToLogsSetting.
     */
    val allSettings: List<SettingsFeature> = listOf(
        NavigateToSiteBlockSetting,
        NavigateToSecureDnsSetting,
        NavigateToNetfreeCertificatesSetting,
        NavigateToFirewallSetting,
        NavigateToFirewallTracksSetting,
        NavigateToAppSelectionSetting,
        NavigateToAppScheduleSetting,
        ToggleBlockSystemUpdateAppsSetting,
        ToggleUpdateNotifySetting,
        NavigateToUninstallProtectionSetting,
        InstallApkFromFileAction,
        NavigateToFrpSetting,
        NavigateToKioskModeSetting,
        ToggleWatermarkSetting,
        WatermarkAction,
        NavigateToChangePasswordSetting,
        ToggleMiniStorePasswordSetting,
        ToggleDonationUnlockSetting,
        NavigateToDeviceHealthSetting,
        NavigateToLogsSetting,
        UpdateChannelAction,
        ToggleUpdatesSetting,
        ToggleUiPositionSetting,
        ToggleUiControlTypeSetting,
        ShowBootToastSetting,
        ExportSettingsAction,
        ImportPresetAction,
        LockSettingsAction,
        RemovalOptionsAction
    )
}
