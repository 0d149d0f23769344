/*
 * Describes the update-channel button as a fixed, stateless settings entry with its id, title,
 * description, icon and APP_MAINTENANCE category, and SettingsRegistry lists it.
 */
package com.miratra.mdm.settingsfeatures.impl

import com.miratra.mdm.R
import com.miratra.mdm.settingsfeatures.api.ActionSetting
import com.miratra.mdm.settingsfeatures.api.SettingCategory

object UpdateChannelAction : ActionSetting {
    override val id = "action_update_channel"
    override val titleRes = R.string.update_channel_button
    override val descriptionRes = R.string.settings_description_update_channel
    override val iconRes = R.drawable.ic_system_update
    override val category = SettingCategory.APP_MAINTENANCE
}
