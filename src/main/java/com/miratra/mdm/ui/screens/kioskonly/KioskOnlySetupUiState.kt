package com.miratra.mdm.ui.screens.kioskonly

/**
 * Immutable UI state for Kiosk-Only device setup.
 */
data class KioskOnlySetupUiState(
    val passwordValue: String = "",
    val confirmPasswordValue: String = "",
    val errorResId: Int? = null,
    val isLoading: Boolean = false,
)
