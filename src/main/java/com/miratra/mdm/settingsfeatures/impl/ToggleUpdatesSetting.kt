/*
 * Describes the all-updates switch as a constant ToggleSetting singleton in app maintenance. Its
 * title comes from the disable-all-updates string.
 */
package com.miratra.mdm.settingsfeatures.impl

import com.miratra.mdm.R
import com.miratra.mdm.settingsfeatures.api.SettingCategory
import com.miratra.mdm.settingsfeatures.api.ToggleSetting

object ToggleUpdatesSetting : ToggleSetting {
    override val id = "toggle_all_updates"
    override val titleRes = R.string.settings_item_disable_all_updates
    override val descriptionRes = R.string.settings_description_disable_updates
    /**
     * 0 is Android's null resource id, so no icon drawable is named.
     */
    override val iconRes: Int = 0
    override val category = SettingCategory.APP_MAINTENANCE
}
