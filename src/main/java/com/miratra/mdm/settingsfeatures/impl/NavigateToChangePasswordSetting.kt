/*
 * Describes the change-password item as a NavigationalSetting in APP_MAINTENANCE that leads to the
 * screen named by its route.
 */
package com.miratra.mdm.settingsfeatures.impl

import com.miratra.mdm.R
import com.miratra.mdm.settingsfeatures.api.NavigationalSetting
import com.miratra.mdm.settingsfeatures.api.SettingCategory

object NavigateToChangePasswordSetting : NavigationalSetting {
    override val id = "navigate_change_password"
    override val titleRes = R.string.settings_item_change_password
    override val descriptionRes = R.string.settings_description_change_password
    override val iconRes = R.drawable.ic_key
    override val category = SettingCategory.APP_MAINTENANCE
    /**
     * No SDK floor is set here, so requiredSdkVersion stays at 0.
     */
    override val route = "change_password"
}
