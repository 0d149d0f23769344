/*
 * Describes the watermark-style action as a fixed settings entry filed under DEVICE_AND_SYSTEM;
 * SettingsRegistry lists it right after ToggleWatermarkSetting, so the two watermark entries sit
 * side by side.
 */
package com.miratra.mdm.settingsfeatures.impl

import com.miratra.mdm.R
import com.miratra.mdm.settingsfeatures.api.ActionSetting
import com.miratra.mdm.settingsfeatures.api.SettingCategory

object WatermarkAction : ActionSetting {
    override val id = "action_watermark"
    override val titleRes = R.string.watermark_style_setting_title
    override val descriptionRes = R.string.watermark_style_setting_description
    override val iconRes = R.drawable.ic_watermark
    override val category = SettingCategory.DEVICE_AND_SYSTEM
}
