package com.miratra.mdm.ui.screens.devicehealth

import androidx.annotation.StringRes
import androidx.compose.ui.graphics.vector.ImageVector

/** One row of the device or VPN checks. */
data class HealthCheck(@StringRes val labelRes: Int, val status: DeviceHealthStatus, val icon: ImageVector)
