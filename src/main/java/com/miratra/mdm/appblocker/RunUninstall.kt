/*
 * Uninstalls one app for the view model, then shows the outcome as a toast and reloads the data.
 * PendingRemovalGuard marks the package for the whole attempt, and the finally block clears it
 * even when a step throws. Any existing block is lifted first; afterwards either the cache entry
 * is dropped or the block is restored.
 */
package com.miratra.mdm.appblocker

import com.miratra.mdm.ministore.install.UninstallOutcome
import com.miratra.mdm.utils.log.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

internal suspend fun AppBlockerViewModel.runUninstall(app: AppInfo) {
        val packageName = app.packageName

        PendingRemovalGuard.begin(packageName)
        val result: Result<UninstallOutcome>
        try {
            // The block is lifted for the removal; if the package survives, it is put back.
            val blockState = withContext(Dispatchers.IO) { liftBlockForRemoval(packageName) }
            // runCatching turns an uninstall exception into a failed Result, so the block is still
            // restored.
            result = runCatching { packageOperator.uninstall(packageName) }
            if (blockState != null) {
                withContext(Dispatchers.IO) {
                    // A factory revert leaves the package installed, so only REMOVED drops it from
                    // the cache.
                    if (result.getOrNull() == UninstallOutcome.REMOVED) {
                        removeAppsFromCache(listOf(packageName))
                    } else {
                        restoreBlockAfterRemoval(packageName, blockState)
                    }
                }
            }
        } finally {
            PendingRemovalGuard.end(packageName)
        }
        val message = result.fold(
            onSuccess = { outcome ->
                if (outcome == UninstallOutcome.REVERTED_TO_FACTORY_VERSION) {
                    app.appName + " הגיעה עם המכשיר, ולכן הוסר ממנה העדכון והיא חזרה לגרסה המקורית"
                } else {
                    app.appName + " הוסרה"
                }
            },
            onFailure = {
                Log.w("AppBlockerViewModel", "uninstall failed for ${app.packageName}", it)
                "ההסרה נכשלה: " + (it.message ?: "שגיאה לא ידועה")
            }
        )
        _uiState.update { it.copy(toastMessage = message) }
        loadAllData()
    }
