/*
 * Immutable state for the device admin picker and its confirmation dialog.
 */
package com.miratra.mdm.ui.screens.settings

/**
 * selectedAdmin defaults to null, meaning no admin is chosen.
 */
data class DeviceAdminSelectionState(
    val isVisible: Boolean = false,
    val deviceAdmins: List<DeviceAdminItem> = emptyList(),
    val selectedAdmin: DeviceAdminItem? = null,
    val showConfirmationDialog: Boolean = false,
)
