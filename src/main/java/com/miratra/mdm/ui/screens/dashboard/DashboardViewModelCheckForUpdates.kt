/*
 * Runs an update check for the dashboard and turns the result into UI state or toast side effects.
 * Auto-checks stay silent apart from a shown dialog, while manual checks announce the start and
 * report every outcome. An available update opens the info dialog, unless this app's own update is
 * already running.
 */
package com.miratra.mdm.ui.screens.dashboard

import com.miratra.mdm.R
import com.miratra.mdm.utils.log.Log
import com.miratra.mdm.utils.update.UpdateResult
import kotlinx.coroutines.flow.update

internal suspend fun DashboardViewModel.runCheckForUpdates(isAutoCheck: Boolean) {
    // A manual check requires isManualUpdateEnabled; an auto-check requires the
    // auto-update-check setting.
    if (!isAutoCheck && !_uiState.value.isManualUpdateEnabled) return
    if (isAutoCheck && !settingsRepository.isAutoUpdateCheckEnabled()) return

    if (!isAutoCheck) {
        val checkingToast = context.getString(R.string.update_check_checking)
        _sideEffect.emit(DashboardSideEffect.ToastMessage(checkingToast))
    }

    // checkForUpdate suspends, so the checking toast above is emitted first to give feedback
    // before the result arrives.
    when (val result = updateManager.checkForUpdate()) {
        is UpdateResult.UpdateAvailable -> {
            // If this app's own update operation is already running, don't show the update
            // dialog on top of its progress dialog.
            if (updateRunner.state.value.operationPackage == context.packageName) return
            val info = result.info
            _uiState.update {
                it.copy(
                    updateDialogState = UpdateDialogState.SHOW_INFO,
                    availableUpdateInfo = info
                )
            }
        }
        is UpdateResult.Failure -> {
            // Failures are always logged, but only manual checks show the message to the user.
            Log.e("DashboardVM", "Update check failed: ${result.message}")
            if (!isAutoCheck) {
                _sideEffect.emit(DashboardSideEffect.ToastMessage(result.message))
            }
        }
        is UpdateResult.NoUpdate -> {
            if (!isAutoCheck) {
                val noUpdateToast = context.getString(R.string.update_check_no_update)
                _sideEffect.emit(DashboardSideEffect.ToastMessage(noUpdateToast))
            }
        }
    }
}
