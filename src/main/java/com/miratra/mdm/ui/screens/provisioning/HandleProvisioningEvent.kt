/*
 * Turns each provisioning event into its UI effect: a snackbar, a settings activity opened from a
 * screen or a raw action, or a re-check through onCheckAgain.
 */
package com.miratra.mdm.ui.screens.provisioning

import android.content.Intent

import androidx.compose.material3.SnackbarHostState

/**
 * Handles one one-shot [ProvisioningEvent]; failures to open a settings
 * screen are reported back to the view model.
 */
internal suspend fun handleProvisioningEvent(
    event: ProvisioningEvent,
    snackbarHostState: SnackbarHostState,
    scope: kotlinx.coroutines.CoroutineScope,
    onCheckAgain: () -> Unit,
    context: android.content.Context,
    viewModel: ProvisioningViewModel,
) {
    // showSnackbar suspends until the snackbar is dismissed, so the caller does not return to its
    // next event until then.
    when (event) {
                    is ProvisioningEvent.ShowSnackbar ->
                        snackbarHostState.showSnackbar(event.message)
                    is ProvisioningEvent.OpenSettings ->
                        runCatching { context.startActivity(event.screen.toIntent()) }
                            .onFailure { viewModel.onSettingsOpenFailed() }
                    is ProvisioningEvent.OpenSettingsAction ->
                        runCatching {
                            // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context;
                            // any thrown exception, such as no activity for the action, reaches
                            // onSettingsOpenFailed.
                            context.startActivity(
                                Intent(event.action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            )
                        }.onFailure { viewModel.onSettingsOpenFailed() }
                    // This event is matched as a single object and only runs the caller's re-check
                    // callback.
                    ProvisioningEvent.DeviceOwnerActivated -> onCheckAgain()
                }
}
