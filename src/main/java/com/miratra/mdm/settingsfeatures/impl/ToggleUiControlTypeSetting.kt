/*
 * Describes the UI control type switch as a constant ToggleSetting singleton. Its text comes from
 * the use-checkbox strings.
 */
package com.miratra.mdm.settingsfeatures.impl

import com.miratra.mdm.R
import com.miratra.mdm.settingsfeatures.api.SettingCategory
import com.miratra.mdm.settingsfeatures.api.ToggleSetting

object ToggleUiControlTypeSetting : ToggleSetting {
    override val id = "toggle_ui_control_type"
    override val titleRes = R.string.settings_item_use_checkbox
    override val descriptionRes = R.string.settings_description_use_checkbox
    /**
     * 0 is Android's null resource id, so no icon drawable is given for this switch.
     */
    override val iconRes: Int = 0
    override val category = SettingCategory.APP_MAINTENANCE
}
