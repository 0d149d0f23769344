/*
 * Shows any pending settings snackbar message, suspending until it is dismissed, then tells the
 * view model it was shown.
 */
package com.miratra.mdm.ui.screens.settings

import androidx.compose.material3.SnackbarHostState

private suspend fun showSettingsSnackbar(
    state: SettingsUiState,
    snackbarHostState: SnackbarHostState,
    viewModel: SettingsViewModel,
) {
    state.snackbarMessage?.let { message ->
        snackbarHostState.showSnackbar(message)
        viewModel.onEvent(SettingsEvent.OnSnackbarShown)
    }
}
