/*
 * Empties blockedApps in the view model's UI state, then reloads all data.
 */
package com.miratra.mdm.appblocker

import kotlinx.coroutines.flow.update

internal fun clearBlockedAppsState(viewModel: AppBlockerViewModel) {
    viewModel._uiState.update { it.copy(blockedApps = emptySet()) }
    viewModel.loadAllData()
}
