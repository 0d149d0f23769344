/*
 * Renders the console that offers ways to make this app device owner, driven by the view model's
 * state and its one-shot events. ProvisioningScreen collects uiState for drawing and, inside a
 * LaunchedEffect, passes each event from the view model's events flow to handleProvisioningEvent.
 * A resume effect repeats the device-owner check, so coming back from Settings or from a PC
 * command can end the flow through onComplete. Button taps call view model methods, which change
 * uiState. The screen then shows the multimedia wizard dialog while multimediaWizardVisible is set
 * and the QR dialog while qrHandoff is non-null. The wizard picks its body and confirm buttons
 * from the current MultimediaWizardStage, while stageTitle, stageMessage and errorText map stages
 * and errors to string resources.
 */
package com.miratra.mdm.ui.screens.provisioning

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.LifecycleResumeEffect
import com.miratra.mdm.R
import com.miratra.mdm.provisioning.RecentsVisibility
import com.miratra.mdm.provisioning.SettingsScreenKind
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

/**
 * The provisioning console shown while this app is not device owner. [onComplete] runs once the
 * app is device owner (re-checked on every resume and by "check again").
 */
@Composable
fun ProvisioningScreen(
    onComplete: () -> Unit,
    onOpenManagedSetup: () -> Unit,
    onOpenKioskOnlySetup: () -> Unit,
    onOpenIssueReport: () -> Unit,
    viewModel: ProvisioningViewModel = hiltViewModel(),
) {
    // Each new ProvisioningUiState from the view model recomposes the screen and both dialogs.
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // Calls onComplete only when DevicePolicyManager reports this package as device owner;
    // otherwise it does nothing and shows no message. The resume effect, the "check again" button
    // and the wizard's SUCCESS button all use this one lambda.
    val onCheckAgain = { if (viewModel.isDeviceOwner()) onComplete() }

    // Keyed on the view model, so one collection runs per view model instance and is cancelled
    // when the screen leaves composition. Events are read through receiveAsFlow, so each event
    // reaches only one collector.
    LaunchedEffect(viewModel) {
        viewModel.events.collect { handleProvisioningEvent(it, snackbarHostState, scope, onCheckAgain, context, viewModel) }
    }
    // The console stays in Recents while the user goes to Settings and back.
    DisposableEffect(context) {
        // The context may not be an Activity, and then activity is null.
        val activity = context as? Activity
        RecentsVisibility.setExcluded(activity, false)
        // With no activity, the dispose step is an empty block.
        OnDisposeResult(activity ?: return@DisposableEffect onDispose {})
    }
    // The block runs on every ON_RESUME, including the first one. A device that became owner while
    // this screen was in the background therefore moves on as soon as it returns.
    LifecycleResumeEffect(viewModel) {
        onCheckAgain()
        OnPauseOrDisposeResult(this)
    }

    // The snackbar host state and the coroutine scope are the ones handed to
    // handleProvisioningEvent, so snackbar events show up in this Scaffold.
    Scaffold(snackbarHost = { SnackbarHost(snackbarHostState) }) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(stringResource(R.string.provisioning_title), style = MaterialTheme.typography.headlineSmall)
            Text(stringResource(R.string.provisioning_description))
            // Shown while the view model reports a pending account gate recovery. That value is
            // read from the recovery store when the view model is created and again after each
            // restore result. The retry calls onRestoreAccounts, the same action as the wizard's
            // ACCOUNT_RESTORE_REQUIRED stage.
            if (state.accountGateRecoveryPending) {
                Text(stringResource(R.string.provisioning_account_restore_message))
                Button(onClick = viewModel::onRestoreAccounts) { Text(stringResource(R.string.provisioning_account_restore_retry)) }
            }
            Button(onClick = { OpenMultimediaWizardRef(viewModel)() }, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.provisioning_multimedia_button))
            }
            OutlinedButton(onClick = { OpenQrHandoffRef(viewModel)() }, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.provisioning_qr_button))
            }
            Text(stringResource(R.string.provisioning_adb_instructions))
            ComposableSingletons.ProvisioningScreenKt.lambda_2()
            Button(onClick = { CopyAdbCommandRef(viewModel)() }, content = ComposableSingletons.ProvisioningScreenKt.lambda_3)
            Text(stringResource(R.string.provisioning_root_instructions))
            OutlinedButton(onClick = { TryRootActivationRef(viewModel)() }, content = ComposableSingletons.ProvisioningScreenKt.lambda_4)
            OutlinedButton(onClick = onCheckAgain, content = ComposableSingletons.ProvisioningScreenKt.lambda_1)
            TextButton(onClick = onOpenManagedSetup) { Text(stringResource(R.string.provisioning_route_card_change)) }
            TextButton(onClick = onOpenKioskOnlySetup) { Text(stringResource(R.string.provisioning_kiosk_only_button)) }
            TextButton(onClick = onOpenIssueReport) { Text(stringResource(R.string.app_info_button_report_issue)) }
        }
    }

    // onCheckAgain is passed in so the wizard's SUCCESS button finishes only if the device really
    // is owner.
    if (state.multimediaWizardVisible) MultimediaWizardDialog(state, viewModel, onCheckAgain)
    // The QR dialog stays up for any status while qrHandoff is non-null. Closing it through
    // onCloseQrHandoff clears the field and stops the APK server.
    state.qrHandoff?.let { handoff ->
        QrHandoffDialog(handoff, state.selfUninstallOffered, viewModel::onCloseQrHandoff) {
            // ACTION_DELETE on this package's URI asks the system to uninstall this app.
            // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when the context is not an
            // Activity.
            context.startActivity(
                Intent(Intent.ACTION_DELETE, Uri.parse("package:${context.packageName}")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
        }
    }
}

@Composable
private fun MultimediaWizardDialog(state: ProvisioningUiState, viewModel: ProvisioningViewModel, onCheckAgain: () -> Unit) {
    // Null until a scan succeeds, so RESULTS draws nothing without it and the other stages reach
    // it only through safe calls.
    val result = state.multimediaResult
    AlertDialog(
        onDismissRequest = { if (!state.multimediaOperationInProgress) viewModel.onCloseMultimediaWizard() },
        title = { Text(stringResource(stageTitle(state.multimediaStage))) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                when (state.multimediaStage) {
                    MultimediaWizardStage.RESULTS -> if (result != null) {
                        // A non-null localAdbPort means the scan found an ADB port on this device
                        // itself.
                        Text(stringResource(if (result.device.localAdbPort != null) R.string.provisioning_multimedia_adb_found else R.string.provisioning_multimedia_adb_not_found))
                        // The shortcut appears only when the settings locator found a developer
                        // options screen during the scan.
                        result.screen(SettingsScreenKind.DEVELOPER_OPTIONS)?.let { screen ->
                            TextButton(onClick = { viewModel.onOpenSettingsScreen(screen) }) {
                                Text(stringResource(R.string.provisioning_multimedia_open_developer_options))
                            }
                        }
                    }
                    MultimediaWizardStage.ENABLE_WIRELESS_DEBUGGING -> {
                        Text(stringResource(R.string.provisioning_enable_wireless_message))
                        result?.screen(SettingsScreenKind.WIRELESS_DEBUGGING)?.let { screen ->
                            TextButton(onClick = { viewModel.onOpenSettingsScreen(screen) }) {
                                Text(stringResource(R.string.provisioning_enable_wireless_open))
                            }
                        }
                    }
                    MultimediaWizardStage.PAIRING_CODE_ENTRY -> {
                        Text(stringResource(R.string.provisioning_multimedia_pairing_message))
                        if (state.pairingServiceDetected) Text(stringResource(R.string.provisioning_multimedia_pairing_detected))
                        // onPairingCodeChange keeps only digits and cuts the code to
                        // PAIRING_CODE_LENGTH, so the field can never hold letters or extra
                        // digits.
                        OutlinedTextField(
                            value = state.pairingCode,
                            onValueChange = viewModel::onPairingCodeChange,
                            label = { Text(stringResource(R.string.provisioning_multimedia_pairing_field_label)) },
                            singleLine = true,
                        )
                    }
                    MultimediaWizardStage.PAIRING_HANDOFF -> {
                        Text(stringResource(R.string.provisioning_multimedia_handoff_message))
                        // The four steps are shown in this order, one Text each, after the handoff
                        // message.
                        listOf(
                            R.string.provisioning_handoff_step_open,
                            R.string.provisioning_handoff_step_choose,
                            R.string.provisioning_handoff_step_shade,
                            R.string.provisioning_handoff_step_enter,
                        ).forEach { Text(stringResource(it)) }
                    }
                    MultimediaWizardStage.ACCOUNT_RESTORE_REQUIRED -> {
                        Text(stringResource(R.string.provisioning_account_restore_message))
                        // Each remaining package name is printed as it is, with no labels.
                        state.remainingDisabledAccountPackages.forEach { Text(it) }
                    }
                    MultimediaWizardStage.ERROR -> {
                        // errorText maps a null error to the general message, so the ERROR stage
                        // always has some text.
                        Text(stringResource(errorText(state.multimediaError)))
                        // The code comes from showError's code argument, such as a pairing failure
                        // reason or an activation diagnostic. It is omitted when null.
                        state.multimediaErrorCode?.let { Text("${stringResource(R.string.provisioning_multimedia_diagnostic_code)} $it") }
                    }
                    else -> Text(stringResource(stageMessage(state.multimediaStage)))
                }
            }
        },
        confirmButton = {
            when (state.multimediaStage) {
                // Stages not listed in this when, such as SCANNING, PAIRING or ACTIVATING, get no
                // confirm button. In RESULTS, automatic activation is always offered, and the
                // wireless button appears only when the scanned device reports wireless debugging
                // support.
                MultimediaWizardStage.RESULTS -> Column {
                    TextButton(onClick = viewModel::onActivateAutomatically) { Text(stringResource(R.string.provisioning_activate_automatic)) }
                    if (result?.device?.wirelessDebuggingSupported == true) {
                        TextButton(onClick = viewModel::onStartPairing) { Text(stringResource(R.string.provisioning_multimedia_activate_wireless)) }
                    }
                }
                MultimediaWizardStage.ENABLE_WIRELESS_DEBUGGING ->
                    TextButton(onClick = viewModel::onStartPairing) { Text(stringResource(R.string.provisioning_multimedia_continue)) }
                MultimediaWizardStage.PAIRING_CODE_ENTRY -> Column {
                    // Stays disabled until pairingCodeComplete. onSubmitPairingCode also checks
                    // this itself and ignores the call while an operation is in progress.
                    TextButton(onClick = viewModel::onSubmitPairingCode, enabled = state.pairingCodeComplete) {
                        Text(stringResource(R.string.provisioning_multimedia_pairing_confirm))
                    }
                    TextButton(onClick = viewModel::onStartPairingHandoff) {
                        Text(stringResource(R.string.provisioning_multimedia_pairing_open_settings))
                    }
                }
                MultimediaWizardStage.ACCOUNT_RESTORE_REQUIRED ->
                    TextButton(onClick = viewModel::onRestoreAccounts) { Text(stringResource(R.string.provisioning_account_restore_retry)) }
                // Leaves the console only if the device-owner check passes; otherwise the dialog
                // stays on SUCCESS.
                MultimediaWizardStage.SUCCESS ->
                    TextButton(onClick = onCheckAgain) { Text(stringResource(R.string.provisioning_multimedia_continue)) }
                // Rescanning restarts the whole wizard at SCANNING and clears the error.
                MultimediaWizardStage.ERROR ->
                    TextButton(onClick = viewModel::onOpenMultimediaWizard) { Text(stringResource(R.string.provisioning_multimedia_rescan)) }
                else -> Unit
            }
        },
    )
}

@Composable
private fun QrHandoffDialog(handoff: QrHandoffState, uninstallOffered: Boolean, onClose: () -> Unit, onUninstall: () -> Unit) {
    // Dismissing the dialog and the OK button both call onClose, so either one stops the APK
    // server.
    AlertDialog(
        onDismissRequest = onClose,
        title = { Text(stringResource(R.string.provisioning_qr_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Only READY shows instructions and the code; the other statuses show a single
                // explanation.
                when (handoff.status) {
                    QrHandoffStatus.NO_NETWORK -> Text(stringResource(R.string.provisioning_qr_no_network))
                    QrHandoffStatus.SPLIT_INSTALL -> Text(stringResource(R.string.provisioning_qr_split_install))
                    QrHandoffStatus.FAILED -> Text(stringResource(R.string.provisioning_qr_failed))
                    QrHandoffStatus.READY -> {
                        // The first line tells whether the second device should join this device's
                        // hotspot or the shared network, based on isHotspot.
                        Text(stringResource(if (handoff.isHotspot) R.string.provisioning_qr_hotspot_active else R.string.provisioning_qr_shared_network))
                        Text(stringResource(R.string.provisioning_qr_step_reset))
                        Text(stringResource(R.string.provisioning_qr_step_tap))
                        Text(stringResource(R.string.provisioning_qr_step_join))
                        Text(stringResource(R.string.provisioning_qr_step_scan))
                        // With no payload, the steps still show but no code is drawn.
                        handoff.payload?.let { QrCode(it) }
                        // The count appears once at least one delivery has been recorded. For
                        // example, two downloads show the delivered text followed by "(2)".
                        if (handoff.deliveries > 0) Text("${stringResource(R.string.provisioning_qr_delivered)} (${handoff.deliveries})")
                    }
                }
                // The uninstall offer is independent of the handoff status and appears under any
                // of them.
                if (uninstallOffered) {
                    Text(stringResource(R.string.provisioning_uninstall_leftover_description))
                    TextButton(onClick = onUninstall) { Text(stringResource(R.string.provisioning_uninstall_leftover_action)) }
                }
            }
        },
        confirmButton = { TextButton(onClick = onClose) { Text(stringResource(android.R.string.ok)) } },
    )
}

@Composable
private fun QrCode(payload: String) {
    // Keyed on the payload, so the matrix and bitmap are built once per payload and not on every
    // recomposition.
    val image = remember(payload) {
        val matrix = QRCodeWriter().encode(payload, BarcodeFormat.QR_CODE, QR_PIXELS, QR_PIXELS)
        // The array is row-major: index it maps to x = it % QR_PIXELS and y = it / QR_PIXELS. For
        // example, index 513 is x 1, y 1. A set matrix cell is drawn black and a clear one white.
        val pixels = IntArray(QR_PIXELS * QR_PIXELS) { if (matrix[it % QR_PIXELS, it / QR_PIXELS]) Color.BLACK else Color.WHITE }
        // The bitmap is QR_PIXELS wide and high, built from the colour array in ARGB_8888.
        Bitmap.createBitmap(pixels, QR_PIXELS, QR_PIXELS, Bitmap.Config.ARGB_8888).asImageBitmap()
    }
    // The 512-pixel bitmap is scaled to fit 240 dp, whatever the screen density.
    Image(image, stringResource(R.string.provisioning_qr_image_description), Modifier.size(240.dp))
}

/**
 * Side length of the QR bitmap in pixels. At ARGB_8888 it costs 512 × 512 × 4 = 1,048,576 bytes
 * per payload.
 */
private const val QR_PIXELS = 512

/**
 * Has no else branch, so every stage must be mapped here. A new stage needs a title before this
 * compiles.
 */
private fun stageTitle(stage: MultimediaWizardStage): Int = when (stage) {
    MultimediaWizardStage.SCANNING -> R.string.provisioning_multimedia_scanning_title
    MultimediaWizardStage.ENABLE_WIRELESS_DEBUGGING -> R.string.provisioning_enable_wireless_title
    MultimediaWizardStage.RESTART_USB_DEBUGGING -> R.string.provisioning_restart_usb_title
    MultimediaWizardStage.PAIRING_HANDOFF -> R.string.provisioning_multimedia_handoff_title
    // Typing the code and waiting for pairing share one title.
    MultimediaWizardStage.PAIRING_CODE_ENTRY, MultimediaWizardStage.PAIRING -> R.string.provisioning_multimedia_pairing_title
    MultimediaWizardStage.ACTIVATING -> R.string.provisioning_multimedia_activating_title
    MultimediaWizardStage.AWAITING_AUTHORIZATION -> R.string.provisioning_multimedia_authorization_title
    MultimediaWizardStage.RESTORING_ACCOUNTS, MultimediaWizardStage.ACCOUNT_RESTORE_REQUIRED -> R.string.provisioning_account_restore_title
    MultimediaWizardStage.SUCCESS -> R.string.provisioning_multimedia_success_title
    MultimediaWizardStage.ERROR -> R.string.provisioning_multimedia_error_title
    // CLOSED shares the results title, which applies if the dialog draws while the wizard is
    // closing.
    MultimediaWizardStage.CLOSED, MultimediaWizardStage.RESULTS -> R.string.provisioning_multimedia_results_title
}

/**
 * Used only by the dialog body's else branch. ACTIVATING and any stage not listed here fall back
 * to the activating message.
 */
private fun stageMessage(stage: MultimediaWizardStage): Int = when (stage) {
    MultimediaWizardStage.SCANNING -> R.string.provisioning_multimedia_scanning_message
    MultimediaWizardStage.RESTART_USB_DEBUGGING -> R.string.provisioning_restart_usb_message
    MultimediaWizardStage.PAIRING_HANDOFF -> R.string.provisioning_multimedia_handoff_message
    MultimediaWizardStage.PAIRING -> R.string.provisioning_multimedia_pairing_waiting
    MultimediaWizardStage.AWAITING_AUTHORIZATION -> R.string.provisioning_multimedia_authorization_message
    MultimediaWizardStage.RESTORING_ACCOUNTS -> R.string.provisioning_account_restore_busy_message
    MultimediaWizardStage.SUCCESS -> R.string.provisioning_multimedia_success_message
    else -> R.string.provisioning_multimedia_activating_message
}

/**
 * ACTIVATION_FAILED and null both map to the general error, so showError without a specific cause
 * still has text.
 */
private fun errorText(error: MultimediaWizardError?): Int = when (error) {
    MultimediaWizardError.SCAN_FAILED -> R.string.provisioning_multimedia_error_scan
    MultimediaWizardError.AUTHORIZATION_TIMED_OUT -> R.string.provisioning_multimedia_error_auth_timeout
    MultimediaWizardError.CONNECTION_FAILED -> R.string.provisioning_multimedia_error_connection
    MultimediaWizardError.DEVICE_NOT_ELIGIBLE -> R.string.provisioning_multimedia_error_not_eligible
    MultimediaWizardError.ROOT_DENIED -> R.string.provisioning_multimedia_error_root
    MultimediaWizardError.ACCOUNTS_STILL_PRESENT -> R.string.provisioning_multimedia_error_accounts
    MultimediaWizardError.MULTIPLE_USERS -> R.string.provisioning_multimedia_error_users
    MultimediaWizardError.NO_CHANNEL -> R.string.provisioning_multimedia_error_no_channel
    MultimediaWizardError.CLASSIC_CHANNEL_REFUSED -> R.string.provisioning_multimedia_error_classic_refused
    MultimediaWizardError.CLASSIC_CHANNEL_NOT_OPENED -> R.string.provisioning_multimedia_error_classic_not_opened
    MultimediaWizardError.PAIRING_CODE_WRONG -> R.string.provisioning_multimedia_error_pairing_code
    MultimediaWizardError.PAIRING_NOT_REACHABLE -> R.string.provisioning_multimedia_error_pairing_dialog
    MultimediaWizardError.PAIRING_FAILED -> R.string.provisioning_multimedia_error_pairing_failed
    MultimediaWizardError.PAIRING_REQUIRED -> R.string.provisioning_multimedia_error_pairing_required
    MultimediaWizardError.ACTIVATION_FAILED, null -> R.string.provisioning_multimedia_error_general
}
