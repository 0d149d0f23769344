package com.miratra.mdm.settingsfeatures.impl

import com.miratra.mdm.R
import com.miratra.mdm.settingsfeatures.api.ActionSetting
import com.miratra.mdm.settingsfeatures.api.SettingCategory

/**
 * Writes the current settings to a file and shares it; the counterpart of ImportPresetAction,
 * whose icon it shares.
 */
object ExportSettingsAction : ActionSetting {
    override val id = "action_export_settings"
    override val titleRes = R.string.settings_item_export
    override val descriptionRes = R.string.settings_description_export
    override val iconRes = R.drawable.ic_apk_install
    override val category = SettingCategory.APP_MAINTENANCE
}
