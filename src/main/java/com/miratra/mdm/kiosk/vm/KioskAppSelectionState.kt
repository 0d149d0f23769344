package com.miratra.mdm.kiosk.vm

import com.miratra.mdm.appblocker.AppInfo

/**
 * UI state for the Kiosk app selection screen, carrying the set of
 * selected package names.
 */
data class KioskAppSelectionState(
    val isLoading: Boolean = true,
    val isKioskEnabled: Boolean = false,
    val allApps: List<AppInfo> = emptyList(),
    val iconlessApps: List<AppInfo> = emptyList(),
    val showSystemIconlessApps: Boolean = false,
    val selectedPackages: Set<String> = emptySet(),
) {
    // System apps without an icon are hidden unless shown explicitly or already selected.
    val visibleIconlessApps: List<AppInfo>
        get() = iconlessApps.filter { app ->
            showSystemIconlessApps ||
                !app.isSystemApp ||
                app.packageName in selectedPackages
        }
}
