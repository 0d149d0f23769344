package com.miratra.mdm.appblocker

import kotlinx.coroutines.flow.update

/**
 * Kritik uygulamaları UI state'ine yazar ve ilgili bayrağı açar.
 *
 * @param criticalApps Kritik uygulamaların listesi.
 */
internal fun updateCriticalAppsState(viewModel: AppBlockerViewModel, criticalApps: List<AppInfo>) {
    // List and flag are set in one atomic update, so observers never see one without the other.
    viewModel._uiState.update { it.copy(criticalApps = criticalApps, criticalAccessActive = true) }
}
