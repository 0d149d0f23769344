/*
 * Lists the four sections that Settings items are grouped into; each section holds the string
 * resource for its heading.
 */
package com.miratra.mdm.settingsfeatures.api

import androidx.annotation.StringRes
import com.miratra.mdm.R

enum class SettingCategory(@StringRes val titleRes: Int) {
    INTERNET(R.string.category_internet),
    APPS(R.string.category_apps),
    DEVICE_AND_SYSTEM(R.string.category_device_and_system),
    APP_MAINTENANCE(R.string.category_app_maintenance)
}
