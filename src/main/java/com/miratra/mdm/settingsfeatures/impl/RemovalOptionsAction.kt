/*
 * Describes the removal options entry as a constant DestructiveActionSetting singleton. Unlike the
 * navigational entries, it declares no route, only an id, texts, an icon and a category.
 */
package com.miratra.mdm.settingsfeatures.impl

import com.miratra.mdm.R
import com.miratra.mdm.settingsfeatures.api.DestructiveActionSetting
import com.miratra.mdm.settingsfeatures.api.SettingCategory

/**
 * App maintenance action: Removal options.
 */
object RemovalOptionsAction : DestructiveActionSetting {
    /**
     * The action_ prefix sets this id apart from the navigate_ and toggle_ ids used by the other
     * settings.
     */
    override val id = "action_removal_options"
    override val titleRes = R.string.settings_item_removal_options
    override val descriptionRes = R.string.settings_description_removal_options
    override val iconRes: Int = R.drawable.ic_uninstall_off
    override val category = SettingCategory.APP_MAINTENANCE
}
