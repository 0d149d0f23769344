/*
 * Shows the error text as a snackbar through snackbarHostState. invoke suspends until showSnackbar
 * returns, so it must run inside a coroutine.
 */
package com.miratra.mdm.appblocker.ui

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

internal class ShowErrorSnackbar(
    private val snackbarHostState: SnackbarHostState,
    private val error: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        snackbarHostState.showSnackbar(message = error)
    }
}
