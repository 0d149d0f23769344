/*
 * Describes the boot toast switch as a constant ToggleSetting singleton in the app maintenance
 * category.
 */
package com.miratra.mdm.settingsfeatures.impl

import com.miratra.mdm.R
import com.miratra.mdm.settingsfeatures.api.SettingCategory
import com.miratra.mdm.settingsfeatures.api.ToggleSetting

object ShowBootToastSetting : ToggleSetting {
    override val id = "toggle_show_boot_toast"
    override val titleRes = R.string.settings_item_show_boot_toast
    override val descriptionRes = R.string.settings_description_show_boot_toast
    /**
     * 0 is Android's null resource id, so this toggle names no icon drawable.
     */
    override val iconRes: Int = 0
    override val category = SettingCategory.APP_MAINTENANCE
}
