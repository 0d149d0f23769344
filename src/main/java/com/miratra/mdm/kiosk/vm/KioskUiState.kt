package com.miratra.mdm.kiosk.vm

import androidx.compose.ui.graphics.Color
import com.miratra.mdm.appblocker.AppInfo
import com.miratra.mdm.kiosk.utils.NetworkStatus

/**
 * What the kiosk launcher shows. [apps] and the settings fields are filled by [loadKioskData];
 * the header fields (clock, dates, battery, network) follow the indicator flows.
 *
 * [actionButtons] holds the ids of the enabled bottom-bar buttons (see [KioskViewModel.ACTION_WIFI]
 * and its neighbours); [websites] are the https addresses shown as website tiles.
 */
data class KioskUiState(
    val loading: Boolean = true,
    val apps: List<AppInfo> = emptyList(),
    val websites: List<String> = emptyList(),
    val unlockPin: String = "",
    val headerColor: Color = Color.Unspecified,
    val schemeColor: Color = Color.Unspecified,
    val actionButtons: Set<String> = emptySet(),
    val allowShutdown: Boolean = false,
    val bluetoothEnabled: Boolean = false,
    val networkStatus: NetworkStatus = NetworkStatus.NONE,
    val wifiEnabled: Boolean = false,
    val clockTime: String = "",
    val clockDate: String = "",
    val hebrewDate: String = "",
    val hebrewParsha: String = "",
    val batteryLevel: Int = 0,
    val batteryCharging: Boolean = false,
)
