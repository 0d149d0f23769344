/*
 * Describes the watermark switch as a constant ToggleSetting singleton. It is the only setting
 * here in the device and system category.
 */
package com.miratra.mdm.settingsfeatures.impl

import com.miratra.mdm.R
import com.miratra.mdm.settingsfeatures.api.SettingCategory
import com.miratra.mdm.settingsfeatures.api.ToggleSetting

/**
 * A [ToggleSetting] to toggle the "Watermark" feature.
 */
object ToggleWatermarkSetting : ToggleSetting {
    override val id = "toggle_watermark"
    override val titleRes = R.string.watermark_setting_title
    override val descriptionRes = R.string.watermark_setting_description
    /**
     * No other setting object alongside this one uses ic_watermark, so this icon is unique to this
     * switch.
     */
    override val iconRes = R.drawable.ic_watermark
    override val category = SettingCategory.DEVICE_AND_SYSTEM
}
