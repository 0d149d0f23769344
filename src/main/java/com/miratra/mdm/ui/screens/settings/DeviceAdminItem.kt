package com.miratra.mdm.ui.screens.settings

import android.app.admin.DeviceAdminInfo

/**
 * One device admin entry offered in the device admin selection
 */
data class DeviceAdminItem(
    val deviceAdminInfo: DeviceAdminInfo,
    val displayName: String,
    val packageName: String,
)
