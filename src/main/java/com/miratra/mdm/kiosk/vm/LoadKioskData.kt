/*
 * Fills the kiosk UI state once its inputs are known. It resolves the listed packages into apps,
 * reads the action buttons, the shutdown permission and the Bluetooth state, then publishes
 * everything and clears the loading flag.
 */
package com.miratra.mdm.kiosk.vm

import androidx.compose.ui.graphics.Color

import kotlinx.coroutines.flow.update

internal suspend fun KioskViewModel.loadKioskData(
    pin: String,
    headerColorInt: Int,
    colorSchemeColorInt: Int,
    packageNames: Set<String>
) {
    val apps = resolveApps(packageNames)
    val actionButtons = settingsRepository.getKioskActionButtons()
    val allowShutdown = settingsRepository.isKioskShutdownAllowed()
    val bluetoothEnabled = networkController.isBluetoothEnabled()

    // All values are read before this single update, so observers never see a partly loaded state.
    _uiState.update {
        it.copy(
            loading = false,
            apps = apps,
            unlockPin = pin,
            headerColor = Color(headerColorInt),
            schemeColor = Color(colorSchemeColorInt),
            actionButtons = actionButtons,
            allowShutdown = allowShutdown,
            bluetoothEnabled = bluetoothEnabled
        )
    }
}
