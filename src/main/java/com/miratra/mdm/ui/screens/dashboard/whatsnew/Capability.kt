/*
 * Describes one capability in the catalogue by string and drawable resource ids, its category and
 * minimum SDK level.
 */
package com.miratra.mdm.ui.screens.dashboard.whatsnew

import android.os.Build
import com.miratra.mdm.settingsfeatures.api.SettingCategory

data class Capability(
    val id: String,
    val titleRes: Int,
    val descriptionRes: Int,
    val iconRes: Int,
    val category: SettingCategory,
    val requiredSdkVersion: Int = 0
) {
    /**
     * The default requiredSdkVersion of 0 makes every device pass this check.
     */
    val isSupported: Boolean
        get() = Build.VERSION.SDK_INT >= requiredSdkVersion
}
