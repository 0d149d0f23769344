/*
 * Describes the firewall-tracks item as an INTERNET-category NavigationalSetting with no SDK floor
 * that opens the screen named by its route.
 */
package com.miratra.mdm.settingsfeatures.impl

import com.miratra.mdm.R
import com.miratra.mdm.settingsfeatures.api.NavigationalSetting
import com.miratra.mdm.settingsfeatures.api.SettingCategory

object NavigateToFirewallTracksSetting : NavigationalSetting {
    override val id = "navigate_firewall_tracks"
    override val titleRes = R.string.settings_item_firewall_tracks
    override val descriptionRes = R.string.settings_description_firewall_tracks
    /**
     * Uses ic_route rather than the shield icon of the firewall entry.
     */
    override val iconRes = R.drawable.ic_route
    override val category = SettingCategory.INTERNET
    override val route = "firewall_tracks"
}
