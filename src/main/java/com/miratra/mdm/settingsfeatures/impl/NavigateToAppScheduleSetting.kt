/*
 * Describes the app-schedule item as a NavigationalSetting that leads to the screen named by its
 * route.
 */
package com.miratra.mdm.settingsfeatures.impl

import android.os.Build
import com.miratra.mdm.R
import com.miratra.mdm.settingsfeatures.api.NavigationalSetting
import com.miratra.mdm.settingsfeatures.api.SettingCategory

object NavigateToAppScheduleSetting : NavigationalSetting {
    override val id = "navigate_app_schedule"
    override val titleRes = R.string.settings_item_app_schedule
    override val descriptionRes = R.string.settings_description_app_schedule
    override val iconRes = R.drawable.ic_app_schedule
    override val category = SettingCategory.APPS
    /**
     * Overrides the default floor of 0 with Build.VERSION_CODES.N, so the item needs Android 7.0
     * (API 24) or later.
     */
    override val requiredSdkVersion = Build.VERSION_CODES.N
    override val route = "app_schedule"
}
