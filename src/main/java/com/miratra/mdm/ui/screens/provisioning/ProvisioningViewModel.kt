/*
 * Keeps the provisioning console's state in one MutableStateFlow of ProvisioningUiState, changed
 * only through update and copy. One-shot ProvisioningEvent values such as snackbars, Settings
 * screens and activation done go out through a buffered channel that the screen reads as a flow.
 * The wizard starts with onOpenMultimediaWizard's scan. Activation then runs through
 * AutomaticActivation, the classic-channel helpers or the pairing path (watchPairingPort,
 * onSubmitPairingCode, activateOverWirelessDebugging), and every activator result is mapped to a
 * stage by handleActivationResult. AutomaticActivation, AccountRestoration and the collector and
 * authorization classes are handed this view model, which is why several members are internal or
 * public. The QR handoff owns one LocalApkServer and a delivery-watching job, both released by
 * closeApkServer.
 */
package com.miratra.mdm.ui.screens.provisioning

import android.app.admin.DevicePolicyManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.miratra.mdm.R
import com.miratra.mdm.data.repository.SettingsRepository
import com.miratra.mdm.provisioning.DeviceOwnerActivationResult
import com.miratra.mdm.provisioning.LocalProvisioningProbe
import com.miratra.mdm.provisioning.LocalProvisioningSnapshot
import com.miratra.mdm.provisioning.MultimediaDeviceOwnerActivator
import com.miratra.mdm.provisioning.SettingsScreenKind
import com.miratra.mdm.provisioning.SettingsScreenLocator
import com.miratra.mdm.provisioning.WirelessDebugLocator
import com.miratra.mdm.provisioning.WirelessDebugService
import com.miratra.mdm.provisioning.adb.AccountGateRecoveryStore
import com.miratra.mdm.provisioning.adb.AccountGateTransport
import com.miratra.mdm.provisioning.adb.AdbPairingClient
import com.miratra.mdm.provisioning.adb.AdbPairingNotificationService
import com.miratra.mdm.provisioning.adb.AdbPairingResult
import com.miratra.mdm.provisioning.adb.ClassicAdbChannelOpener
import com.miratra.mdm.provisioning.adb.LocalAdbClient
import com.miratra.mdm.provisioning.adb.LocalAdbEndpointState
import com.miratra.mdm.provisioning.qr.DeviceOwnerQrPayload
import com.miratra.mdm.provisioning.qr.LocalApkServer
import com.miratra.mdm.routes.data.RouteRepository
import com.miratra.mdm.utils.FileLogger
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The provisioning console: activation options (PC command, root, this device's own ADB, wireless
 * debugging pairing), the account gate's restore and the QR handoff to a second device.
 */
@HiltViewModel
class ProvisioningViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val provisioningProbe: LocalProvisioningProbe,
    internal val settingsScreenLocator: SettingsScreenLocator,
    internal val activator: MultimediaDeviceOwnerActivator,
    internal val wirelessDebugLocator: WirelessDebugLocator,
    private val pairingClient: AdbPairingClient,
    private val accountGateRecoveryStore: AccountGateRecoveryStore,
    internal val classicChannelOpener: ClassicAdbChannelOpener,
    private val localAdbClient: LocalAdbClient,
    private val settingsRepository: SettingsRepository,
    private val routeRepository: RouteRepository,
    private val savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * The pending flag starts from the recovery store, so a restore left unfinished earlier shows
     * the restore block as soon as the screen opens.
     */
    internal val _uiState = MutableStateFlow(
        ProvisioningUiState(accountGateRecoveryPending = accountGateRecoveryStore.snapshot().requiresAttention),
    )
    internal val uiState: StateFlow<ProvisioningUiState> = _uiState

    /**
     * Events sent while the screen is not collecting wait in the buffer. receiveAsFlow hands each
     * event to a single collector, once.
     */
    private val _events = Channel<ProvisioningEvent>(Channel.BUFFERED)
    internal val events = _events.receiveAsFlow()

    /** The last pairing port wireless debugging announced while the pairing dialog is open. */
    var discoveredPairingPort: Int? = null

    /**
     * At most one pairing port watch runs at a time; watchPairingPort refuses to start a second
     * while this one is active.
     */
    private var pairingPortWatch: Job? = null
    /**
     * Reused across QR handoffs until closeApkServer sets it back to null.
     */
    private var apkServer: LocalApkServer? = null
    private var deliveriesWatch: Job? = null

    /**
     * False when DevicePolicyManager is unavailable as well as when another app or no app is
     * owner.
     */
    fun isDeviceOwner(): Boolean =
        context.getSystemService(DevicePolicyManager::class.java)?.isDeviceOwnerApp(context.packageName) == true

    fun onCopyAdbCommand() {
        val clipboard = context.getSystemService(ClipboardManager::class.java)
        val command = context.getString(R.string.provisioning_adb_command)
        // The command string is both the clip label and its text. Nothing is copied if the
        // clipboard service is missing, but the snackbar is still sent.
        clipboard?.setPrimaryClip(ClipData.newPlainText(command, command))
        _events.trySend(ProvisioningEvent.ShowSnackbar(context.getString(R.string.provisioning_command_copied)))
    }

    fun onTryRootActivation() {
        viewModelScope.launch {
            // Suspends until the root attempt gives a result, so the snackbar below reflects the
            // finished attempt.
            val result = activator.activateWithRoot()
            val success = result is DeviceOwnerActivationResult.Success
            _events.send(
                ProvisioningEvent.ShowSnackbar(
                    context.getString(if (success) R.string.provisioning_root_success else R.string.provisioning_root_failed),
                ),
            )
            // On success only DeviceOwnerActivated is sent and the wizard state is left as it was.
            // Any other result also moves the wizard to its matching stage, such as ROOT_DENIED
            // shown as ERROR.
            if (success) _events.send(ProvisioningEvent.DeviceOwnerActivated) else handleActivationResult(result)
        }
    }

    /** Scans this device's debugging state and the Settings screens that lead to it. */
    fun onOpenMultimediaWizard() {
        // The stage is set before the launch so the dialog shows scanning at once, and any old
        // error is cleared.
        _uiState.update { it.copy(multimediaStage = MultimediaWizardStage.SCANNING, multimediaError = null) }
        viewModelScope.launch {
            // Any exception from the probe or the settings locator becomes SCAN_FAILED. Only the
            // exception's class name is logged.
            val result = runCatching { MultimediaScanResult(provisioningProbe.scan(), locateSettingsScreens()) }
                .onFailure { FileLogger.log(TAG, "scan failed: ${it.javaClass.simpleName}") }
                .getOrNull()
            if (result == null) {
                showError(MultimediaWizardError.SCAN_FAILED)
            } else {
                _uiState.update { it.copy(multimediaStage = MultimediaWizardStage.RESULTS, multimediaResult = result) }
            }
        }
    }

    fun onCloseMultimediaWizard() {
        // Stops following the pairing port and clears the typed code, so reopening starts fresh.
        pairingPortWatch?.cancel()
        _uiState.update { it.copy(multimediaStage = MultimediaWizardStage.CLOSED, multimediaError = null, pairingCode = "") }
    }

    internal fun onOpenSettingsScreen(screen: com.miratra.mdm.provisioning.LocatedSettingsScreen) {
        _events.trySend(ProvisioningEvent.OpenSettings(screen))
    }

    fun onSettingsOpenFailed() {
        _events.trySend(
            ProvisioningEvent.ShowSnackbar(context.getString(R.string.provisioning_multimedia_settings_open_failed)),
        )
    }

    /** Activates over whatever channel the scan found: local ADB, wireless debugging, or the classic channel it asks for. */
    fun onActivateAutomatically() {
        // Returns without any change when there is no scan result yet.
        val device = _uiState.value.multimediaResult?.device ?: return
        _uiState.update { it.copy(multimediaStage = MultimediaWizardStage.ACTIVATING, multimediaError = null) }
        // The local ADB port is passed separately from the device, so the activation can start
        // with the port the scan found.
        viewModelScope.launch { AutomaticActivation(device, device.localAdbPort, this@ProvisioningViewModel).run() }
    }

    fun showAwaitingAuthorization() {
        _uiState.update { it.copy(multimediaStage = MultimediaWizardStage.AWAITING_AUTHORIZATION) }
    }

    /** Polls the classic ADB port until adbd answers there, or null after [timeoutMillis]. */
    suspend fun awaitClassicChannel(timeoutMillis: Long): Int? = withTimeoutOrNull(timeoutMillis) {
        // Both ADB_READY and ADB_AUTH_REQUIRED count as answering, because adbd is listening
        // either way. With a 120,000 ms limit and a 500 ms pause, this is at most about 240
        // probes, plus the time the probes themselves take.
        while (localAdbClient.probe(CLASSIC_PORT) !in ANSWERING) delay(POLL_MILLIS)
        CLASSIC_PORT
    }

    fun activateOverClassicChannel(port: Int) {
        _uiState.update { it.copy(multimediaStage = MultimediaWizardStage.ACTIVATING, multimediaError = null) }
        viewModelScope.launch {
            handleActivationResult(
                activator.activateWithLocalAdb(port, autoPilot = true, ClassicChannelAwaitingAuthorization(this@ProvisioningViewModel)),
            )
        }
    }

    /** Waits while the user turns USB debugging off and on, which makes adbd read the classic port. */
    internal suspend fun awaitUsbDebuggingRestart(device: LocalProvisioningSnapshot) {
        // A null port means the two-minute wait ended without adbd answering on 5555.
        val port = awaitClassicChannel(USB_RESTART_WAIT_MILLIS)
        if (port != null) {
            activateOverClassicChannel(port)
        } else {
            // CLASSIC_CHANNEL_NOT_OPENED is shown only if wireless debugging is also unsupported.
            continueWithoutClassicChannel(device, MultimediaWizardError.CLASSIC_CHANNEL_NOT_OPENED)
        }
    }

    /** Without the classic channel, wireless debugging is the remaining way; else [cause] is shown. */
    internal fun continueWithoutClassicChannel(device: LocalProvisioningSnapshot, cause: MultimediaWizardError) {
        // With no wireless debugging support, there is no channel left, so the given cause is
        // shown as the error.
        if (!device.wirelessDebuggingSupported) {
            showError(cause)
            return
        }
        _uiState.update { it.copy(multimediaStage = MultimediaWizardStage.ENABLE_WIRELESS_DEBUGGING, multimediaError = null) }
        // The pairing port is watched from this stage on, so a port announced while the user
        // enables wireless debugging is already known when they go on to pairing.
        watchPairingPort()
    }

    /** Opens the pairing code entry and follows the pairing port wireless debugging announces. */
    fun onStartPairing() {
        // The code entry opens at once, while the port watch, if already running from the previous
        // stage, carries on.
        _uiState.update { it.copy(multimediaStage = MultimediaWizardStage.PAIRING_CODE_ENTRY, multimediaError = null) }
        watchPairingPort()
    }

    /**
     * Hands pairing to AdbPairingNotificationService, whose notification takes the code while
     * Settings shows it, and opens wireless debugging's screen.
     */
    fun onStartPairingHandoff() {
        // The in-app watch stops because the notification service takes over pairing from here.
        pairingPortWatch?.cancel()
        AdbPairingNotificationService.start(context, handleBlockingAccounts = true)
        _uiState.update { it.copy(multimediaStage = MultimediaWizardStage.PAIRING_HANDOFF, multimediaError = null) }
        // Nothing opens when the scan found no wireless debugging screen; the dialog still lists
        // the manual steps.
        _uiState.value.multimediaResult?.screen(SettingsScreenKind.WIRELESS_DEBUGGING)?.let(::onOpenSettingsScreen)
    }

    private fun watchPairingPort() {
        // Prevents duplicate collectors when ENABLE_WIRELESS_DEBUGGING and then onStartPairing
        // both call this.
        if (pairingPortWatch?.isActive == true) return
        pairingPortWatch = viewModelScope.launch {
            wirelessDebugLocator.observePort(WirelessDebugService.PAIRING).collect(PairingPortCollector(this@ProvisioningViewModel))
        }
    }

    fun onPairingCodeChange(code: String) {
        // Keeps digits only, then takes the first PAIRING_CODE_LENGTH of them. For example,
        // pasting "12 34-56" stores "123456" before the cut to that length.
        _uiState.update { it.copy(pairingCode = code.filter(Char::isDigit).take(ProvisioningUiState.PAIRING_CODE_LENGTH)) }
    }

    /** Pairs with the typed code, then activates over the wireless debugging connect port. */
    fun onSubmitPairingCode() {
        val state = _uiState.value
        // Ignores incomplete codes and repeated taps while an earlier pairing or activation is
        // still running.
        if (!state.pairingCodeComplete || state.multimediaOperationInProgress) return
        _uiState.update { it.copy(multimediaStage = MultimediaWizardStage.PAIRING, multimediaError = null) }
        viewModelScope.launch {
            // Prefers the last announced port; otherwise it searches for up to DISCOVERY_MILLIS (8
            // s) before giving up with PAIRING_NOT_REACHABLE.
            val pairingPort = discoveredPairingPort
                ?: wirelessDebugLocator.findPort(WirelessDebugService.PAIRING, DISCOVERY_MILLIS)
                ?: return@launch showError(MultimediaWizardError.PAIRING_NOT_REACHABLE)
            // Uses the code captured before the launch, so edits made after tapping do not change
            // this attempt.
            when (val paired = pairingClient.pair(pairingPort, state.pairingCode)) {
                AdbPairingResult.Paired -> activateOverWirelessDebugging()
                AdbPairingResult.WrongCode -> showError(MultimediaWizardError.PAIRING_CODE_WRONG)
                AdbPairingResult.NotReachable -> showError(MultimediaWizardError.PAIRING_NOT_REACHABLE)
                is AdbPairingResult.Failed -> showError(MultimediaWizardError.PAIRING_FAILED, paired.reason)
            }
        }
    }

    private suspend fun activateOverWirelessDebugging() {
        // The watch is no longer needed once pairing has succeeded.
        pairingPortWatch?.cancel()
        // The connect port from the scan comes first, then an 8 s discovery, and NO_CHANNEL if
        // neither finds one.
        val port = _uiState.value.multimediaResult?.device?.wirelessDebugPorts?.connectPort
            ?: wirelessDebugLocator.findPort(WirelessDebugService.CONNECT, DISCOVERY_MILLIS)
            ?: return showError(MultimediaWizardError.NO_CHANNEL)
        // The pairing code is cleared here because it has been used.
        _uiState.update { it.copy(multimediaStage = MultimediaWizardStage.ACTIVATING, pairingCode = "") }
        handleActivationResult(
            activator.activateWithWirelessDebugging(port, autoPilot = true, WirelessChannelAwaitingAuthorization(this)),
        )
    }

    fun handleActivationResult(result: DeviceOwnerActivationResult) {
        // Every result is logged through its string form before it is mapped.
        FileLogger.log(TAG, "activation: $result")
        when (result) {
            is DeviceOwnerActivationResult.Success -> _uiState.update {
                it.copy(
                    multimediaStage = MultimediaWizardStage.SUCCESS,
                    multimediaError = null,
                    debuggingClosedAfterActivation = result.debuggingClosed,
                )
            }
            is DeviceOwnerActivationResult.AccountGateIncomplete -> _uiState.update {
                it.copy(
                    multimediaStage = MultimediaWizardStage.ACCOUNT_RESTORE_REQUIRED,
                    remainingDisabledAccountPackages = result.remainingDisabled,
                    accountGateRecoveryPending = true,
                )
            }
            is DeviceOwnerActivationResult.AccountsStillPresent -> {
                // The blocking account types are stored before the error is shown, so the state
                // holds them together with ACCOUNTS_STILL_PRESENT.
                _uiState.update { it.copy(blockingAccountTypes = result.accountTypes) }
                showError(MultimediaWizardError.ACCOUNTS_STILL_PRESENT)
            }
            // A finished restore goes to SUCCESS only if the app is already device owner;
            // otherwise the wizard closes. Both cases clear the pending flag and the package list.
            DeviceOwnerActivationResult.AccountGateRestored -> _uiState.update {
                it.copy(
                    multimediaStage = if (isDeviceOwner()) MultimediaWizardStage.SUCCESS else MultimediaWizardStage.CLOSED,
                    remainingDisabledAccountPackages = emptyList(),
                    accountGateRecoveryPending = false,
                )
            }
            DeviceOwnerActivationResult.DeviceNotEligible -> showError(MultimediaWizardError.DEVICE_NOT_ELIGIBLE)
            DeviceOwnerActivationResult.AuthorizationTimedOut -> showError(MultimediaWizardError.AUTHORIZATION_TIMED_OUT)
            DeviceOwnerActivationResult.ConnectionFailed -> showError(MultimediaWizardError.CONNECTION_FAILED)
            DeviceOwnerActivationResult.RootDenied -> showError(MultimediaWizardError.ROOT_DENIED)
            DeviceOwnerActivationResult.MultipleUsers -> showError(MultimediaWizardError.MULTIPLE_USERS)
            DeviceOwnerActivationResult.PairingRequired -> showError(MultimediaWizardError.PAIRING_REQUIRED)
            is DeviceOwnerActivationResult.Failed -> showError(MultimediaWizardError.ACTIVATION_FAILED, result.diagnostic)
        }
    }

    fun handleAccountRestorationResult(result: DeviceOwnerActivationResult) {
        // The pending flag is first reloaded from the store, so results that do not set it
        // themselves still reflect the store.
        _uiState.update { it.copy(accountGateRecoveryPending = accountGateRecoveryStore.snapshot().requiresAttention) }
        handleActivationResult(result)
    }

    /** Enables again the packages the account gate left disabled, over the transport that disabled them. */
    fun onRestoreAccounts() {
        val snapshot = accountGateRecoveryStore.snapshot()
        // Without a recorded transport, the restore uses the classic ADB channel.
        val transport = snapshot.transport ?: AccountGateTransport.CLASSIC_ADB
        _uiState.update { it.copy(multimediaStage = MultimediaWizardStage.RESTORING_ACCOUNTS, multimediaError = null) }
        viewModelScope.launch { AccountRestoration(transport, this@ProvisioningViewModel, snapshot.port).run() }
    }

    /** Serves this app's APK on the local network and shows the QR code a reset device scans. */
    fun onOpenQrHandoff() {
        // With no usable local address, the handoff shows NO_NETWORK and no server is started.
        val host = LocalApkServer.preferredHostAddress()
            ?: return _uiState.update { it.copy(qrHandoff = QrHandoffState(QrHandoffStatus.NO_NETWORK)) }
        // An existing server is reused; a new one serves the installed APK found at sourceDir.
        val server = apkServer ?: LocalApkServer(File(context.applicationInfo.sourceDir)).also { apkServer = it }
        // A null port from start() means the server could not listen, so the handoff shows FAILED.
        val port = server.start()
            ?: return _uiState.update { it.copy(qrHandoff = QrHandoffState(QrHandoffStatus.FAILED)) }
        val handoff = when (val payload = DeviceOwnerQrPayload.build(context, "http://${host.host}:$port/${LocalApkServer.APK_FILE_NAME}")) {
            is DeviceOwnerQrPayload.Result.Ready ->
                QrHandoffState(QrHandoffStatus.READY, payload.contract.json, host.host, port, host.isHotspot)
            DeviceOwnerQrPayload.Result.SplitInstall -> QrHandoffState(QrHandoffStatus.SPLIT_INSTALL)
            is DeviceOwnerQrPayload.Result.Unavailable -> QrHandoffState(QrHandoffStatus.FAILED)
        }
        _uiState.update { it.copy(qrHandoff = handoff) }
        // Only READY keeps the server running and watches deliveries; SPLIT_INSTALL and FAILED
        // close it straight away.
        if (handoff.status == QrHandoffStatus.READY) {
            deliveriesWatch = viewModelScope.launch { watchDeliveries(server) }
        } else {
            closeApkServer()
        }
    }

    fun onCloseQrHandoff() {
        // The server is stopped before the dialog state is cleared.
        closeApkServer()
        _uiState.update { it.copy(qrHandoff = null) }
    }

    private fun closeApkServer() {
        // Stops the delivery watcher, then the server, then drops the reference so the next
        // handoff creates a new server.
        deliveriesWatch?.cancel()
        apkServer?.stop()
        apkServer = null
    }

    /**
     * A call without a code replaces any earlier diagnostic code with null.
     */
    internal fun showError(error: MultimediaWizardError, code: String? = null) {
        _uiState.update {
            it.copy(multimediaStage = MultimediaWizardStage.ERROR, multimediaError = error, multimediaErrorCode = code)
        }
    }

    override fun onCleared() {
        // Stops the server when the view model goes away, even if the dialog was never closed.
        closeApkServer()
    }

    private companion object {
        const val TAG = "Provisioning"
        /**
         * The port adbd listens on over TCP when its classic network mode is on.
         */
        const val CLASSIC_PORT = 5555
        const val POLL_MILLIS = 500L
        /**
         * How long awaitUsbDebuggingRestart waits for the user to turn USB debugging off and on.
         */
        const val USB_RESTART_WAIT_MILLIS = 120_000L
        /**
         * The longest wait to discover a pairing or connect port when none is already known.
         */
        const val DISCOVERY_MILLIS = 8_000L
        val ANSWERING = setOf(LocalAdbEndpointState.ADB_READY, LocalAdbEndpointState.ADB_AUTH_REQUIRED)
    }
}
