/*
 * Describes the update notifications switch as a constant ToggleSetting singleton in the apps
 * category.
 */
package com.miratra.mdm.settingsfeatures.impl

import com.miratra.mdm.R
import com.miratra.mdm.settingsfeatures.api.SettingCategory
import com.miratra.mdm.settingsfeatures.api.ToggleSetting

/**
 * A [ToggleSetting] to toggle the "Update Notifications" feature.
 */
object ToggleUpdateNotifySetting : ToggleSetting {
    override val id = "toggle_update_notify"
    override val titleRes = R.string.update_notify_setting_title
    override val descriptionRes = R.string.update_notify_setting_description
    /**
     * Uses the same ic_system_update drawable as ToggleBlockSystemUpdateAppsSetting, so the two
     * switches look alike.
     */
    override val iconRes = R.drawable.ic_system_update
    override val category = SettingCategory.APPS
}
