package com.miratra.mdm.ui.screens.settings

/** UI state for [SettingsScreen]. */
data class SettingsUiState(
    /** Current feature toggle states. */
    val featureToggles: List<FeatureToggle> = emptyList(),
    /** Whether data is still loading. */
    val isLoading: Boolean = true,
    /** Whether the password prompt dialog is visible. */
    val isPasswordPromptVisible: Boolean = false,
    /** Error message from password verification. */
    val passwordError: String? = null,
    /** Message to display in a snackbar. */
    val snackbarMessage: String? = null,
    /** Action that is pending, if any. */
    val pendingAction: PendingAction? = null,
)
