/*
 * Screen state holding app rows, search text, filter choice, loading and device-owner flags, and
 * an optional message.
 */
package com.miratra.mdm.ui.screens.uninstallprotection

data class UninstallProtectionUiState(
    val apps: List<ProtectedAppItem> = emptyList(),
    val search: String = "",
    val filter: UninstallProtectionFilter = UninstallProtectionFilter.LAUNCHABLE,
    val isLoading: Boolean = true,
    val isDeviceOwner: Boolean = true,
    val message: String? = null,
) {
    /**
     * Recomputed on every read by counting the stored apps list, without applying the search or
     * filter fields.
     */
    val launchableCount: Int get() = apps.count { it.hasLauncherEntry }
}
