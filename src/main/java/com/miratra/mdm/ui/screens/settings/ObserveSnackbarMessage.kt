/*
 * Shows any pending snackbar message, suspending until it is dismissed, then sends
 * OnSnackbarShown; a null message does nothing.
 */
package com.miratra.mdm.ui.screens.settings

import androidx.compose.material3.SnackbarHostState

suspend fun observeSnackbarMessage(
    uiState: SettingsUiState,
    snackbarHostState: SnackbarHostState,
    viewModel: SettingsViewModel
) {
    uiState.snackbarMessage?.let { message ->
        snackbarHostState.showSnackbar(message)
        viewModel.onEvent(SettingsEvent.OnSnackbarShown)
    }
}
