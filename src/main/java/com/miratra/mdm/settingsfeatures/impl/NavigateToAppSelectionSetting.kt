/*
 * Describes the item for choosing which apps to block as a NavigationalSetting with no SDK floor,
 * since requiredSdkVersion keeps its default of 0.
 */
package com.miratra.mdm.settingsfeatures.impl

import com.miratra.mdm.R
import com.miratra.mdm.settingsfeatures.api.NavigationalSetting
import com.miratra.mdm.settingsfeatures.api.SettingCategory

object NavigateToAppSelectionSetting : NavigationalSetting {
    override val id = "navigate_app_selection"
    override val titleRes = R.string.settings_item_select_apps_to_block
    override val descriptionRes = R.string.settings_description_select_apps_to_block
    override val iconRes = R.drawable.ic_manage_apps
    override val category = SettingCategory.APPS
    /**
     * Route string naming the screen this item opens.
     */
    override val route = "app_selection"
}
