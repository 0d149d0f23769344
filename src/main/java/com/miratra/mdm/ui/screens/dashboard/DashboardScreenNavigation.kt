/*
 * Picks a destination from the view model's current UI state: kiosk management when isKioskOnly is
 * true, otherwise settings.
 */
package com.miratra.mdm.ui.screens.dashboard

internal suspend fun navigateFromDashboard(
    viewModel: DashboardViewModel,
    onNavigateToKioskManagement: () -> Unit,
    onNavigateToSettings: () -> Unit,
) {
    if (viewModel.uiState.value.isKioskOnly) {
        onNavigateToKioskManagement()
    } else {
        onNavigateToSettings()
    }
}
