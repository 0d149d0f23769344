/*
 * Describes the firewall-management item as an INTERNET-category NavigationalSetting with no SDK
 * floor.
 */
package com.miratra.mdm.settingsfeatures.impl

import com.miratra.mdm.R
import com.miratra.mdm.settingsfeatures.api.NavigationalSetting
import com.miratra.mdm.settingsfeatures.api.SettingCategory

object NavigateToFirewallSetting : NavigationalSetting {
    /**
     * The id is independent of the route, which here is firewall_overview rather than a name built
     * from the id.
     */
    override val id = "navigate_internal_firewall"
    override val titleRes = R.string.settings_item_firewall_manage
    override val descriptionRes = R.string.settings_description_firewall
    override val iconRes = R.drawable.ic_firewall_shield
    override val category = SettingCategory.INTERNET
    override val route = "firewall_overview"
}
