/*
 * Describes the FRP settings item as a NavigationalSetting under DEVICE_AND_SYSTEM;
 * requiredSdkVersion keeps its default of 0, so no version floor applies.
 */
package com.miratra.mdm.settingsfeatures.impl

import com.miratra.mdm.R
import com.miratra.mdm.settingsfeatures.api.NavigationalSetting
import com.miratra.mdm.settingsfeatures.api.SettingCategory

object NavigateToFrpSetting : NavigationalSetting {
    override val id = "navigate_frp_settings"
    override val titleRes = R.string.settings_item_frp
    override val descriptionRes = R.string.settings_description_frp
    override val iconRes = R.drawable.ic_frp_shield
    override val category = SettingCategory.DEVICE_AND_SYSTEM
    /**
     * Route of the screen this item opens.
     */
    override val route = "frp_settings"
}
