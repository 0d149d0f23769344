package com.miratra.mdm.settingsfeatures.api

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * One possible item on the Settings screen.
 */
interface SettingsFeature {
    /**
     * Key for this item, separate from any route; every feature shown uses a distinct value.
     */
    val id: String
    @get:StringRes val titleRes: Int
    @get:StringRes val descriptionRes: Int
    @get:DrawableRes val iconRes: Int
    val category: SettingCategory

    /** Minimum Android version for platform-dependent features; 0 means no floor. */
    val requiredSdkVersion: Int get() = 0
}
