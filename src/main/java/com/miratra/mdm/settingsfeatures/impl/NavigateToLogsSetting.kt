/*
 * Describes the logs entry as a stateless singleton that supplies only fixed values to
 * NavigationalSetting: an id, string and drawable resource ids, the app maintenance category and
 * the route key "logs".
 */
package com.miratra.mdm.settingsfeatures.impl

import com.miratra.mdm.R
import com.miratra.mdm.settingsfeatures.api.NavigationalSetting
import com.miratra.mdm.settingsfeatures.api.SettingCategory

/**
 * App maintenance feature: Application logs.
 * Provides access to application logs.
 */
object NavigateToLogsSetting : NavigationalSetting {
    override val id = "navigate_logs"
    override val titleRes = R.string.settings_item_logs
    override val descriptionRes = R.string.settings_description_logs
    override val iconRes = R.drawable.ic_logs
    override val category = SettingCategory.APP_MAINTENANCE
    override val route = "logs"
}
