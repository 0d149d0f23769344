package com.miratra.mdm.data.preset

import com.miratra.mdm.data.model.PresetKiosk
import com.miratra.mdm.data.repository.SettingsRepository
import com.miratra.mdm.kiosk.manager.KioskLockManager
import com.miratra.mdm.utils.FileLogger
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SettingsPresetManager @Inject constructor(
    private val settingsRepository: SettingsRepository,
    private val kioskLockManager: KioskLockManager
) {
    companion object {
    }

    // ---------------------------------------------------------------------
    // Kiosk apply — suspend
    // ---------------------------------------------------------------------

    private suspend fun applyKiosk(kiosk: PresetKiosk, isDeviceOwner: Boolean): Boolean {
        // Simple flags (no DO required)
        kiosk.title?.let { settingsRepository.setKioskTitle(it) }
        // A null field leaves the stored value untouched; lists become sets, so duplicates
        // collapse.
        kiosk.appPackages?.let { settingsRepository.setKioskAppPackages(it.toSet()) }
        kiosk.actionButtons?.let { settingsRepository.setKioskActionButtons(it.toSet()) }
        kiosk.appMonitorEnabled?.let { settingsRepository.setKioskAppMonitorEnabled(it) }
        kiosk.settingsInLockTaskEnabled?.let {
            settingsRepository.setKioskSettingsInLockTaskEnabled(it)
        }

        // The flags above are already stored here, so they persist without device owner.
        if (!isDeviceOwner) {
            // Without device owner only the flags are stored; the actual lock
            // application is skipped.
            return false
        }

        val targetMode = kiosk.modeEnabled
        val currentlyEnabled = settingsRepository.isKioskModeEnabled()
        // Returns true only when the kiosk block threw; a skipped or completed application returns
        // false. The error is logged by class name only.
        return runCatching {
            // The lock state changes only when the preset names a different mode; otherwise an
            // active kiosk keeps its mode and only has packages, launcher and features refreshed.
            if (targetMode != null && targetMode != currentlyEnabled) {
                kioskLockManager.applyKioskMode(targetMode)
            } else if (currentlyEnabled) {
                // Still re-apply any side updates (package config etc.)
                kioskLockManager.setLockTaskPackages()
                // Reads the monitor flag stored above, so a preset value takes effect here.
                kioskLockManager.setKioskAsDefaultLauncher(settingsRepository.isKioskAppMonitorEnabled())
                kioskLockManager.enableKioskModeFeatures()
            }
        }.onFailure {
            // Safety net for the orchestration block.
            FileLogger.log(
                "SettingsPreset",
                "Preset could not apply the kiosk mode: ${it.javaClass.simpleName}"
            )
        }.isFailure
    }

}
