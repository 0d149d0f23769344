/*
 * Defines the closed set of inputs the settings screen sends upward: data classes carry a feature
 * toggle, an entered password or a granted flag for a permission or role result, and objects mark
 * actions with no payload.
 */
package com.miratra.mdm.ui.screens.settings

/**
 * UI events of the settings screen.
 */
sealed class SettingsEvent {
    data class OnToggleFeature(val featureId: String, val isEnabled: Boolean) : SettingsEvent()
    object OnSaveClick : SettingsEvent()
    object OnRemoveProtectionRequest : SettingsEvent()
    data class OnPasswordEntered(val password: String) : SettingsEvent()
    data class OnVpnPermissionResult(val granted: Boolean) : SettingsEvent()
    data class OnCallScreeningRoleResult(val granted: Boolean) : SettingsEvent()
    object OnDismissPasswordPrompt : SettingsEvent()
    object OnSnackbarShown : SettingsEvent()
}
