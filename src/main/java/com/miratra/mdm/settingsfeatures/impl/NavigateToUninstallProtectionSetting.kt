/*
 * Describes the uninstall protection entry as a constant NavigationalSetting singleton in the apps
 * category, reached through the route key "uninstall_protection".
 */
package com.miratra.mdm.settingsfeatures.impl

import com.miratra.mdm.R
import com.miratra.mdm.settingsfeatures.api.NavigationalSetting
import com.miratra.mdm.settingsfeatures.api.SettingCategory

/**
 * A [NavigationalSetting] that navigates to the uninstall protection screen.
 */
object NavigateToUninstallProtectionSetting : NavigationalSetting {
    override val id = "navigate_uninstall_protection"
    override val titleRes = R.string.uninstall_protection_title
    override val descriptionRes = R.string.uninstall_protection_setting_description
    /**
     * RemovalOptionsAction uses the same ic_uninstall_off drawable, so both entries show one icon.
     */
    override val iconRes = R.drawable.ic_uninstall_off
    override val category = SettingCategory.APPS
    override val route = "uninstall_protection"
}
