/*
 * Describes the block-system-app-updates switch as a constant ToggleSetting singleton in the apps
 * category.
 */
package com.miratra.mdm.settingsfeatures.impl

import com.miratra.mdm.R
import com.miratra.mdm.settingsfeatures.api.SettingCategory
import com.miratra.mdm.settingsfeatures.api.ToggleSetting

/**
 * A [ToggleSetting] to toggle the "Block System App Updates" feature.
 */
object ToggleBlockSystemUpdateAppsSetting : ToggleSetting {
    override val id = "toggle_block_system_update_apps"
    override val titleRes = R.string.settings_item_block_system_update_apps
    override val descriptionRes = R.string.settings_description_block_system_update_apps
    /**
     * ToggleUpdateNotifySetting also uses ic_system_update, so both update-related switches show
     * the same icon.
     */
    override val iconRes = R.drawable.ic_system_update
    override val category = SettingCategory.APPS
}
