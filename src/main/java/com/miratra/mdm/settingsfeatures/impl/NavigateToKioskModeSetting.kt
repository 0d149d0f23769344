/*
 * Describes the kiosk-management item as a NavigationalSetting under DEVICE_AND_SYSTEM that opens
 * the screen named by its route.
 */
package com.miratra.mdm.settingsfeatures.impl

import android.os.Build
import com.miratra.mdm.R
import com.miratra.mdm.settingsfeatures.api.NavigationalSetting
import com.miratra.mdm.settingsfeatures.api.SettingCategory

object NavigateToKioskModeSetting : NavigationalSetting {
    override val id = "navigate_kiosk_management"
    override val titleRes = R.string.settings_item_manage_kiosk
    override val descriptionRes = R.string.settings_description_manage_kiosk
    override val iconRes = R.drawable.ic_apps_blocked
    override val category = SettingCategory.DEVICE_AND_SYSTEM
    /**
     * Overrides the default floor of 0 with Build.VERSION_CODES.P, so the item needs Android 9
     * (API 28) or later.
     */
    override val requiredSdkVersion = Build.VERSION_CODES.P
    override val route = "kiosk_management"
}
