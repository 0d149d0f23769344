/*
 * Holds the kiosk management settings and device status as one immutable value; its defaults
 * describe the starting state, with isLoading true, canChangeLockdown true, every other flag
 * false, the strings and collections empty, and the remaining time zero.
 */
package com.miratra.mdm.kiosk.vm

/**
 * As a data class, a change is made by copy() with the altered fields, and equals compares every
 * field.
 */
data class KioskManagementState(
    val isLoading: Boolean = true,
    val isKioskModeEnabled: Boolean = false,
    val isMonitorEnabled: Boolean = false,
    val isDeviceOwner: Boolean = false,
    val isDefaultLauncher: Boolean = false,
    val enabledActions: Set<String> = emptySet(),
    val isSingleWebsiteEnabled: Boolean = false,
    val singleWebsiteUrl: String = "",
    val singleWebsiteUrlError: Boolean = false,
    val kioskWebsites: List<String> = emptyList(),
    val newWebsiteUrl: String = "",
    val newWebsiteUrlError: Boolean = false,
    val isShutdownAllowed: Boolean = false,
    val isKioskCodeSet: Boolean = false,
    val isGuardServiceEnabled: Boolean = false,
    val isDeviceAdminActive: Boolean = false,
    val isNetFilterEnabled: Boolean = false,
    val isInternetOpen: Boolean = false,
    val internetOpenRemainingMs: Long = 0L,
    val isNetFilterRunning: Boolean = false,
    val isPrivateDnsFixedProvider: Boolean = false,
    val canWriteSystemSettings: Boolean = false,
    val isVpnConsentScreenMissing: Boolean = false,
    val canGrantVpnInSettings: Boolean = false,
    val canChangeLockdown: Boolean = true
)
