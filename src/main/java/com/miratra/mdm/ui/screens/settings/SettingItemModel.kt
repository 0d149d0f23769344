package com.miratra.mdm.ui.screens.settings

import com.miratra.mdm.settingsfeatures.api.SettingsFeature

/** UI model for a single setting row. */
data class SettingItemModel(
    val feature: SettingsFeature,
    val isChecked: Boolean = false,
    val isSupported: Boolean = true,
    val requiredApi: Int = 0,
)
