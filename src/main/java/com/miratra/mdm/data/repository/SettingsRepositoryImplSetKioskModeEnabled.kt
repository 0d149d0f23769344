package com.miratra.mdm.data.repository

internal suspend fun SettingsRepositoryImpl.setKioskModeEnabled(isEnabled: Boolean) {
    if (!isEnabled) {
        // Désactivation : désarme aussi la garde du kiosque avant d'enregistrer l'état.
        preferencesManager.saveBoolean(
            "kiosk_guard_armed",
            false,
        )
    }
    // Enabling leaves kiosk_guard_armed as it was. Only disabling clears it, before this flag is
    // written.
    preferencesManager.saveBoolean(
        "kiosk_mode_enabled",
        isEnabled,
    )
}
