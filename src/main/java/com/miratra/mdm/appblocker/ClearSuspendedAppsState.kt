/*
 * Empties suspendedApps in the view model's UI state, then reloads all data.
 */
package com.miratra.mdm.appblocker

import kotlinx.coroutines.flow.update

internal fun clearSuspendedAppsState(viewModel: AppBlockerViewModel) {
    viewModel._uiState.update { it.copy(suspendedApps = emptySet()) }
    viewModel.loadAllData()
}
