/*
 * Describes the preset-import item as a singleton ActionSetting that carries display data only,
 * leaving the import itself to the code that handles the action.
 */
package com.miratra.mdm.settingsfeatures.impl

import com.miratra.mdm.R
import com.miratra.mdm.settingsfeatures.api.ActionSetting
import com.miratra.mdm.settingsfeatures.api.SettingCategory

object ImportPresetAction : ActionSetting {
    override val id = "action_import_preset"
    override val titleRes = R.string.settings_item_import_preset
    override val descriptionRes = R.string.settings_description_import_preset
    override val iconRes = R.drawable.ic_apk_install
    /**
     * No SDK floor applies, since requiredSdkVersion keeps its default of 0.
     */
    override val category = SettingCategory.APP_MAINTENANCE
}
