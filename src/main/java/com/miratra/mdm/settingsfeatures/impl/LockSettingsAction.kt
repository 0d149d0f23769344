/*
 * Describes the lock-settings item as a singleton DestructiveActionSetting, which marks it as an
 * action that makes a destructive change rather than plain navigation.
 */
package com.miratra.mdm.settingsfeatures.impl

import com.miratra.mdm.R
import com.miratra.mdm.settingsfeatures.api.DestructiveActionSetting
import com.miratra.mdm.settingsfeatures.api.SettingCategory

object LockSettingsAction : DestructiveActionSetting {
    override val id = "action_lock_settings"
    override val titleRes = R.string.settings_item_lock_settings
    override val descriptionRes = R.string.settings_description_lock_settings
    override val iconRes = R.drawable.ic_remove_protection
    /**
     * Sits in APP_MAINTENANCE, and requiredSdkVersion stays at 0.
     */
    override val category = SettingCategory.APP_MAINTENANCE
}
