package com.miratra.mdm.data.model

/**
 * Every field defaults to null: a null field leaves the device's kiosk value as it is.
 */
data class PresetKiosk(
    val modeEnabled: Boolean? = null,
    val title: String? = null,
    val appPackages: List<String>? = null,
    val actionButtons: List<String>? = null,
    val appMonitorEnabled: Boolean? = null,
    val settingsInLockTaskEnabled: Boolean? = null,
)
