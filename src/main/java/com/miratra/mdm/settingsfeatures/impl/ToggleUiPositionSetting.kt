/*
 * Describes the UI position switch as a constant ToggleSetting singleton in app maintenance. Its
 * text comes from the toggle-position strings.
 */
package com.miratra.mdm.settingsfeatures.impl

import com.miratra.mdm.R
import com.miratra.mdm.settingsfeatures.api.SettingCategory
import com.miratra.mdm.settingsfeatures.api.ToggleSetting

object ToggleUiPositionSetting : ToggleSetting {
    override val id = "toggle_ui_position"
    override val titleRes = R.string.settings_item_toggle_position
    override val descriptionRes = R.string.settings_description_toggle_position
    /**
     * 0 is Android's null resource id, so this switch names no icon.
     */
    override val iconRes: Int = 0
    override val category = SettingCategory.APP_MAINTENANCE
}
