/*
 * Shows a fixed confirmation snackbar and suspends until that snackbar is dismissed.
 */
package com.miratra.mdm.appblocker.ui

import androidx.compose.material3.SnackbarHostState

internal suspend fun showSavedSnackbar(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar(message = "השינויים נשמרו והופעלו")
}
