/*
 * Describes the device-health item as a NavigationalSetting filed under APP_MAINTENANCE that opens
 * the screen named by its route.
 */
package com.miratra.mdm.settingsfeatures.impl

import com.miratra.mdm.R
import com.miratra.mdm.settingsfeatures.api.NavigationalSetting
import com.miratra.mdm.settingsfeatures.api.SettingCategory

object NavigateToDeviceHealthSetting : NavigationalSetting {
    override val id = "navigate_device_health"
    override val titleRes = R.string.device_health_title
    override val descriptionRes = R.string.device_health_setting_description
    /**
     * Shares ic_firewall_shield with NavigateToFirewallSetting, so the two items show the same
     * icon.
     */
    override val iconRes = R.drawable.ic_firewall_shield
    override val category = SettingCategory.APP_MAINTENANCE
    override val route = "device_health"
}
