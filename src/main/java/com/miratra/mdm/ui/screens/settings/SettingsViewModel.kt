/*
 * Drives the Settings screen: it loads protection feature states and app-level settings into one
 * SettingsUiState flow, takes screen events through onEvent and the public methods, and sends
 * one-shot navigation through a buffered side-effect channel. Protection switches change only the
 * in-memory state until Save. Saving, applying a preset, installing an APK and locking Settings
 * each go through requirePassword, which parks a suspend block in afterPassword until
 * checkPassword accepts the password. The toggle snapshot taken by load is the baseline for
 * unsaved changes, and it is refreshed after every save, applied preset or app-level switch.
 * Removal flows move through the options, code or payment dialogs and end in completeRemoval,
 * which either opens the device admin picker or requests the app's own uninstall.
 */
package com.miratra.mdm.ui.screens.settings

import android.app.admin.DeviceAdminInfo
import android.app.admin.DeviceAdminReceiver
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.net.VpnService
import android.os.Build
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.miratra.mdm.MiraTraDeviceAdminReceiver
import com.miratra.mdm.R
import com.miratra.mdm.appblocker.SystemUpdateAppBlocker
import com.miratra.mdm.appblocker.schedule.AppRestrictionCoordinator
import com.miratra.mdm.appblocker.schedule.AppScheduleCoordinator
import com.miratra.mdm.data.local.PreferencesManager
import com.miratra.mdm.data.model.SettingsPresetPayload
import com.miratra.mdm.data.preset.PresetApplyReport
import com.miratra.mdm.data.preset.PresetPreview
import com.miratra.mdm.data.preset.SettingsPresetCodec
import com.miratra.mdm.data.preset.SettingsPresetManager
import com.miratra.mdm.data.repository.LockExemption
import com.miratra.mdm.data.repository.SettingsRepository
import com.miratra.mdm.features.api.ProtectionFeature
import com.miratra.mdm.features.impl.BlockAssistContentFeature
import com.miratra.mdm.features.impl.BlockIncomingCallsFeature
import com.miratra.mdm.features.impl.BlockInternetVpnFeature
import com.miratra.mdm.features.impl.BlockPlayStoreCompletelyFeature
import com.miratra.mdm.features.impl.BlockPlayStoreFeature
import com.miratra.mdm.features.impl.BlockVideoPlaybackFeature
import com.miratra.mdm.features.impl.BlockWebViewProviderFeature
import com.miratra.mdm.features.impl.DisableKeyguardFeature
import com.miratra.mdm.features.impl.DisableStatusBarFeature
import com.miratra.mdm.features.impl.DnsAdBlockFeature
import com.miratra.mdm.features.impl.SecureDnsFeature
import com.miratra.mdm.features.registry.CategoryRegistry
import com.miratra.mdm.features.registry.FeatureRegistry
import com.miratra.mdm.features.registry.ProtectionStateReconciler
import com.miratra.mdm.features.watermark.WatermarkConfig
import com.miratra.mdm.features.watermark.WatermarkState
import com.miratra.mdm.mastercode.MasterCodeAction
import com.miratra.mdm.mastercode.MasterCodeManager
import com.miratra.mdm.mastercode.MasterCodeResult
import com.miratra.mdm.ministore.background.AppUpdateNotifyWorker
import com.miratra.mdm.ministore.data.MiniStorePreferences
import com.miratra.mdm.removal.RemovalAction
import com.miratra.mdm.removal.RemovalPaymentStatus
import com.miratra.mdm.removal.RemovalPolicyManager
import com.miratra.mdm.removal.RemovalUninstaller
import com.miratra.mdm.security.DonationUnlock
import com.miratra.mdm.security.ManagementSessionGuard
import com.miratra.mdm.security.PasswordManager
import com.miratra.mdm.security.SelfUninstallGuard
import com.miratra.mdm.settingsfeatures.impl.ShowBootToastSetting
import com.miratra.mdm.settingsfeatures.impl.ToggleBlockSystemUpdateAppsSetting
import com.miratra.mdm.settingsfeatures.impl.ToggleDonationUnlockSetting
import com.miratra.mdm.settingsfeatures.impl.ToggleUiControlTypeSetting
import com.miratra.mdm.settingsfeatures.impl.ToggleUiPositionSetting
import com.miratra.mdm.settingsfeatures.impl.ToggleUpdateNotifySetting
import com.miratra.mdm.settingsfeatures.impl.ToggleUpdatesSetting
import com.miratra.mdm.settingsfeatures.impl.ToggleWatermarkSetting
import com.miratra.mdm.settingsfeatures.registry.SettingsRegistry
import com.miratra.mdm.utils.update.ManualPackageInstaller
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/**
 * Settings hub: protection switches saved behind the admin password, the app-level switches,
 * presets, the settings lock and the removal options.
 */
@HiltViewModel
class SettingsViewModel @Inject constructor(
    @ApplicationContext internal val context: Context,
    internal val settingsRepository: SettingsRepository,
    private val passwordManager: PasswordManager,
    @Suppress("unused") miniStorePreferences: MiniStorePreferences,
    internal val dpm: DevicePolicyManager,
    private val selfUninstallGuard: SelfUninstallGuard,
    internal val settingsPresetManager: SettingsPresetManager,
    private val manualPackageInstaller: ManualPackageInstaller,
    private val settingsPresetCodec: SettingsPresetCodec,
    @Suppress("unused") appScheduleCoordinator: AppScheduleCoordinator,
    internal val restrictionCoordinator: AppRestrictionCoordinator,
    private val removalPolicyManager: RemovalPolicyManager,
    private val protectionStateReconciler: ProtectionStateReconciler,
    private val masterCodeManager: MasterCodeManager,
    private val managementSessionGuard: ManagementSessionGuard,
    private val systemUpdateAppBlocker: SystemUpdateAppBlocker,
    private val preferencesManager: PreferencesManager,
) : ViewModel() {

    /**
     * Single source of screen state. Every change goes through update, so coroutines running at
     * the same time each copy the latest value instead of overwriting each other.
     */
    private val _uiState = MutableStateFlow(SettingsUiState())
    val uiState: StateFlow<SettingsUiState> = _uiState.asStateFlow()

    /**
     * Buffered channel for one-shot events such as NavigateBack. receiveAsFlow hands each event to
     * one collector once, and send does not suspend while the buffer has room.
     */
    private val sideEffects = Channel<SettingsSideEffect>(Channel.BUFFERED)
    val sideEffect: Flow<SettingsSideEffect> = sideEffects.receiveAsFlow()

    /** Features that own the VPN: switching one on is saved first, then applied. */
    internal val immediateVpnOwnerFeatureIds: Set<String> = setOf(DnsAdBlockFeature.id, BlockInternetVpnFeature.id)

    /** Features whose policy the device may refuse: saved only once applied. */
    internal val verifiedPolicyFeatureIds: Set<String> = setOf(
        BlockPlayStoreFeature.id, BlockPlayStoreCompletelyFeature.id, BlockWebViewProviderFeature.id,
        BlockVideoPlaybackFeature.id, SecureDnsFeature.id, DisableStatusBarFeature.id,
        BlockAssistContentFeature.id, DisableKeyguardFeature.id, BlockInternetVpnFeature.id, BlockIncomingCallsFeature.id,
    )

    /**
     * The two Play Store blocks. playStoreBlockToReapply uses this set to find the one that stays
     * on after the other is released.
     */
    internal val playStoreBlockIds: Set<String> = setOf(BlockPlayStoreFeature.id, BlockPlayStoreCompletelyFeature.id)

    /** Saved protection states as last loaded; the switches differing from it are the unsaved changes. */
    internal var initialProtectionTogglesState: Map<String, Boolean> = emptyMap()
        /**
         * Only load replaces it, so it is refreshed after each save, preset or app-level switch
         * that reloads.
         */
        private set

    /** What runs once the admin password is accepted. */
    private var afterPassword: (suspend () -> Unit)? = null
    /**
     * Parsed preset awaiting confirmation. onPresetSelected sets it, confirmPreset reads it, and
     * it is cleared once the password is accepted or on dismissPreset.
     */
    private var pendingPreset: SettingsPresetPayload? = null

    init {
        // The screen shows the SettingsUiState defaults until this first load sets isLoading to
        // false.
        viewModelScope.launch { load() }
    }

    /**
     * Component of this app's own admin receiver, used as the source when ownership is
     * transferred.
     */
    fun getAdminComponentName(): ComponentName = MiraTraDeviceAdminReceiver.getComponentName(context)

    /**
     * Routes each screen event. Only OnPasswordEntered and a granted VPN result start coroutines;
     * the others update state at once or park a password-gated block.
     */
    fun onEvent(event: SettingsEvent) {
        when (event) {
            is SettingsEvent.OnToggleFeature ->
                if (event.featureId == BlockIncomingCallsFeature.id && event.isEnabled &&
                    !BlockIncomingCallsFeature.isScreeningRoleHeld(context)
                ) {
                    // Switching on call blocking without the call screening role asks the screen
                    // for the role and leaves the switch off. OnCallScreeningRoleResult switches
                    // it on only if the role is granted.
                    _uiState.update { it.copy(isCallScreeningRoleRequested = true) }
                } else {
                    setToggle(event.featureId, event.isEnabled)
                }
            // If no switch differs from the snapshot, Save does nothing and no password prompt
            // appears.
            SettingsEvent.OnSaveClick -> if (changedProtectionToggles().isNotEmpty()) {
                requirePassword(PendingAction.SAVE_CHANGES) { startSave() }
            }
            SettingsEvent.OnRemoveProtectionRequest -> requirePassword(PendingAction.REMOVE_PROTECTION) {
                // The amount is 0 when currentOption() returns null, so the options dialog then
                // opens with 0 agorot.
                val amount = removalPolicyManager.currentOption()?.amountAgorot ?: 0
                _uiState.update { it.copy(removalOptionsDialog = RemovalOptionsDialogState(true, amount)) }
            }
            is SettingsEvent.OnPasswordEntered -> viewModelScope.launch { checkPassword(event.password) }
            SettingsEvent.OnDismissPasswordPrompt -> {
                // Cancelling drops the parked block, so a later correct password runs nothing.
                afterPassword = null
                _uiState.update { it.copy(isPasswordPromptVisible = false, passwordError = null, pendingAction = null) }
            }
            is SettingsEvent.OnVpnPermissionResult -> {
                _uiState.update { it.copy(isVpnPermissionRequested = false) }
                if (event.granted) {
                    // A granted consent resumes at saveChanges and skips startSave's permission
                    // check, so consent is not asked for again.
                    viewModelScope.launch { saveChanges() }
                } else {
                    // Denied consent leaves the switches changed but unsaved.
                    showMessage(context.getString(R.string.settings_error_vpn_permission_required))
                }
            }
            is SettingsEvent.OnCallScreeningRoleResult -> {
                _uiState.update { it.copy(isCallScreeningRoleRequested = false) }
                if (event.granted) {
                    setToggle(BlockIncomingCallsFeature.id, true)
                } else {
                    showMessage(context.getString(R.string.settings_error_call_screening_role_required))
                }
            }
            // Clears the message once the screen has shown it, so it is not shown again.
            SettingsEvent.OnSnackbarShown -> _uiState.update { it.copy(snackbarMessage = null) }
        }
    }

    /**
     * Goes through onEvent so the call screening role check also applies to switches changed from
     * the toggle list.
     */
    fun requestToggleChange(toggle: FeatureToggle, newState: Boolean) =
        onEvent(SettingsEvent.OnToggleFeature(toggle.feature.id, newState))

    fun setSearchQuery(query: String) = _uiState.update { it.copy(searchQuery = query) }

    fun toggleFavorite(key: String) {
        // Adds the key if it is absent and removes it if present, e.g. {a, b} with key b becomes
        // {a}. The whole set is persisted before the state is updated.
        val favorites = _uiState.value.favorites.let { if (key in it) it - key else it + key }
        preferencesManager.saveStringSet(KEY_FAVORITES, favorites)
        _uiState.update { it.copy(favorites = favorites) }
    }

    /** App-level switches take effect at once. */
    fun toggleSetting(id: String, enabled: Boolean) = viewModelScope.launch {
        // An unknown id matches no branch and only reloads.
        when (id) {
            ToggleBlockSystemUpdateAppsSetting.id -> systemUpdateAppBlocker.setEnabled(enabled)
            ToggleUpdateNotifySetting.id -> {
                preferencesManager.saveBoolean(KEY_UPDATE_NOTIFY, enabled)
                // The preference is stored first, then the worker schedule is synced with the new
                // value.
                AppUpdateNotifyWorker.syncSchedule(context, enabled)
            }
            // Keeps the other watermark fields and changes only enabled.
            ToggleWatermarkSetting.id -> saveWatermark(watermarkConfig().copy(enabled = enabled))
            ToggleDonationUnlockSetting.id -> DonationUnlock.setEnabled(context, enabled)
            // Here true means updates are disabled, matching areAllUpdatesDisabled in
            // isSettingChecked.
            ToggleUpdatesSetting.id -> settingsRepository.setAllUpdatesDisabled(enabled)
            ToggleUiPositionSetting.id -> settingsRepository.setToggleOnStart(enabled)
            ToggleUiControlTypeSetting.id -> settingsRepository.setUseCheckbox(enabled)
            ShowBootToastSetting.id -> settingsRepository.setShowBootToastEnabled(enabled)
        }
        // Reloads so the switch shows what was stored. load also rebuilds the protection switches
        // from stored states, so any unsaved protection switch edits are replaced.
        load()
    }

    fun watermarkConfig(): WatermarkConfig = WatermarkState.load(context)

    fun saveWatermark(config: WatermarkConfig) {
        WatermarkState.save(context, config)
        // Only an enabled config tries to start the service; a disabled one is only stored.
        if (config.enabled) WatermarkState.enableServiceIfPermitted(context)
    }

    /** Locks Settings behind the password; the [exempt] areas stay open. */
    fun lockSettings(exempt: Set<LockExemption>) = requirePassword(null) {
        // Every exemption is written as true or false, so an area exempted by an earlier lock is
        // cleared when it is not in exempt.
        LockExemption.entries.forEach { preferencesManager.saveBoolean(it.preferenceKey, it in exempt) }
        preferencesManager.saveBoolean(KEY_SETTINGS_LOCKED, true)
        // Runs only after the password is accepted. NavigateBack goes through the channel so the
        // screen leaves once.
        sideEffects.send(SettingsSideEffect.NavigateBack)
    }

    /** Writes the current settings to a file the screen then shares. */
    fun exportSettings() = viewModelScope.launch {
        // Any failure while writing becomes the generic save-failed message. On success the file
        // stays in state until onExportShared clears it.
        runCatching { settingsPresetManager.writeExport() }
            .onSuccess { file -> _uiState.update { it.copy(exportedFile = file) } }
            .onFailure { showMessage(context.getString(R.string.settings_error_save_failed)) }
    }

    fun onExportShared() = _uiState.update { it.copy(exportedFile = null) }

    /** Reads and checks a preset file and asks to confirm what it changes. */
    fun onPresetSelected(uri: Uri) = viewModelScope.launch {
        runCatching {
            // Reading, parsing, the trust check and the preview all run inside runCatching, so any
            // thrown error lands in onFailure.
            val parsed = settingsPresetCodec.parsePreset(readPresetBytes(uri))
            // Stored now so that confirmPreset later applies exactly this parsed payload.
            pendingPreset = parsed.payload
            // Only UNSIGNED_EXPORT is flagged. The flag adds a warning line to the summary and is
            // passed on to PresetConfirmation.
            val unsigned = parsed.trust == SettingsPresetCodec.Trust.UNSIGNED_EXPORT
            PresetConfirmation(describePreview(settingsPresetManager.preview(parsed.payload), unsigned), unsigned)
        }.onSuccess { confirmation ->
            _uiState.update { it.copy(presetConfirmation = confirmation) }
        }.onFailure { error ->
            val reason = error.message?.takeIf { it.isNotBlank() }
                ?: context.getString(R.string.settings_preset_error_not_document)
            // A missing or blank exception message is replaced by the not-a-document text before
            // it goes into the rejection string.
            showMessage(context.getString(R.string.settings_preset_rejected, reason))
        }
    }

    fun confirmPreset() {
        // Returns quietly when nothing is pending, e.g. after dismissPreset.
        val payload = pendingPreset ?: return
        // The confirmation closes before the password prompt opens. If the prompt is dismissed,
        // the payload stays pending but no dialog shows it.
        _uiState.update { it.copy(presetConfirmation = null) }
        requirePassword(null) {
            pendingPreset = null
            // The preset is applied only after the password. The following load brings the
            // switches and the snapshot to the applied state.
            showMessage(applyPresetOutcome(payload))
            load()
        }
    }

    fun dismissPreset() {
        pendingPreset = null
        _uiState.update { it.copy(presetConfirmation = null) }
    }

    fun onApkSelected(uri: Uri) = requirePassword(null) {
        // Installation starts only after the password. Only a Refused result shows its own
        // message; every other result reports that the install started.
        when (val result = manualPackageInstaller.install(uri, ManualPackageInstaller.Origin.SETTINGS)) {
            is ManualPackageInstaller.Result.Refused -> showMessage(result.message)
            else -> showMessage(context.getString(R.string.settings_install_apk_started))
        }
    }

    /** The screen hands the device to a system screen (consent, picker, uninstall). */
    fun expectSystemHandoff() = managementSessionGuard.expectSystemHandoff()

    /**
     * Resets all three removal dialog states to their default values.
     */
    fun dismissRemovalDialogs() = _uiState.update {
        it.copy(
            removalOptionsDialog = RemovalOptionsDialogState(),
            removalCodeDialog = RemovalCodeDialogState(),
            removalPaymentDialog = RemovalPaymentDialogState(),
        )
    }

    fun dismissErrorDialog() = _uiState.update { it.copy(errorDialog = ErrorDialogState()) }

    fun dismissPlayStorePrompt() = _uiState.update { it.copy(playStoreReleasePrompt = null) }

    /** Free removal: the guard comes off and the uninstall is requested. */
    fun removeFree() = viewModelScope.launch {
        dismissRemovalDialogs()
        // This path has no payment or code check. completeRemoval releases the uninstall guard and
        // requests the uninstall.
        completeRemoval(RemovalAction.REMOVE)
    }

    /** Gives up device ownership and leaves the app installed. */
    fun stopAdmin() = viewModelScope.launch {
        dismissRemovalDialogs()
        // The guard is released first. A failure of clearDeviceOwnerApp only shows the runtime
        // error dialog.
        selfUninstallGuard.release()
        runCatching { dpm.clearDeviceOwnerApp(context.packageName) }
            .onSuccess { showMessage(context.getString(R.string.removal_admin_stopped)) }
            .onFailure { showError(R.string.removal_error_runtime_title, R.string.removal_error_runtime) }
    }

    /** Paid removal: opens the checkout for [action]. */
    fun startPaidRemoval(action: RemovalAction) = viewModelScope.launch {
        // Read before the options dialog is reset, because the reset replaces it and drops the
        // amount.
        val amount = _uiState.value.removalOptionsDialog.amountAgorot
        // Switches from options to a loading payment dialog that carries the action, which
        // verifyRemovalPayment needs later.
        _uiState.update {
            it.copy(
                removalOptionsDialog = RemovalOptionsDialogState(),
                removalPaymentDialog = RemovalPaymentDialogState(true, isLoading = true, amountAgorot = amount, action = action),
            )
        }
        // On success the session and its requestId are stored; verifyRemovalPayment cannot run
        // without the requestId.
        runCatching { removalPolicyManager.createPayment(action) }
            .onSuccess { session ->
                updatePayment { it.copy(isLoading = false, requestId = session.requestId, paymentSession = session) }
            }
            .onFailure {
                updatePayment { it.copy(isLoading = false, errorMessage = context.getString(R.string.removal_payment_start_error)) }
            }
    }

    /** Asks whether the checkout was paid; only a paid one removes. */
    fun verifyRemovalPayment() = viewModelScope.launch {
        val payment = _uiState.value.removalPaymentDialog
        // Without a requestId or action, e.g. before createPayment succeeded, the check does
        // nothing.
        val requestId = payment.requestId ?: return@launch
        val action = payment.action ?: return@launch
        updatePayment { it.copy(isVerifying = true, errorMessage = null) }
        // outcome is null only for a PAID status whose redeem did not throw. Any exception from
        // the status check or from redeem gives the check-error text.
        val outcome = runCatching {
            when (removalPolicyManager.paymentStatus(requestId)) {
                RemovalPaymentStatus.PAID -> {
                    removalPolicyManager.redeem(requestId, action)
                    null
                }
                RemovalPaymentStatus.PENDING -> R.string.removal_payment_still_pending
                RemovalPaymentStatus.FAILED -> R.string.removal_payment_failed
            }
        }.getOrElse { R.string.removal_payment_check_error }
        if (outcome != null) {
            // Any message keeps the dialog open with isVerifying cleared, so the check can be
            // tried again.
            updatePayment { it.copy(isVerifying = false, errorMessage = context.getString(outcome)) }
        } else {
            dismissRemovalDialogs()
            completeRemoval(action)
        }
    }

    fun openRemovalCode(action: RemovalAction) = _uiState.update {
        // Moves from options to the code dialog and keeps the chosen action for submitRemovalCode.
        it.copy(removalOptionsDialog = RemovalOptionsDialogState(), removalCodeDialog = RemovalCodeDialogState(true, action = action))
    }

    fun setRemovalCode(code: String) = _uiState.update { it.copy(removalCodeDialog = it.removalCodeDialog.copy(code = code)) }

    /** A master removal code works offline; any other code is redeemed with the removal service. */
    fun submitRemovalCode() = viewModelScope.launch {
        val dialog = _uiState.value.removalCodeDialog
        val action = dialog.action ?: return@launch
        _uiState.update { it.copy(removalCodeDialog = dialog.copy(isSubmitting = true, errorMessage = null)) }
        // The master code is tried first with the raw text; only the service call uses the trimmed
        // code.
        val master = masterCodeManager.redeem(dialog.code, MasterCodeAction.REMOVE)
        // Accepted removes at once. WrongAction means a master code for another action and is
        // never sent to the service. Any other result tries the service, where any exception
        // becomes the invalid-code error.
        val error = when {
            master is MasterCodeResult.Accepted -> null
            master == MasterCodeResult.WrongAction -> R.string.removal_code_error_wrong_action
            else -> runCatching { removalPolicyManager.redeemCode(dialog.code.trim(), action) }
                .fold({ null }, { R.string.removal_code_error_invalid })
        }
        if (error != null) {
            _uiState.update {
                it.copy(removalCodeDialog = it.removalCodeDialog.copy(isSubmitting = false, errorMessage = context.getString(error)))
            }
        } else {
            dismissRemovalDialogs()
            completeRemoval(action)
        }
    }

    fun selectDeviceAdmin(item: DeviceAdminItem?) = _uiState.update {
        // Choosing an admin opens the confirmation. Passing null closes it and clears the choice
        // while keeping the list.
        it.copy(deviceAdminSelection = it.deviceAdminSelection.copy(selectedAdmin = item, showConfirmationDialog = item != null))
    }

    fun dismissDeviceAdminSelection() = _uiState.update { it.copy(deviceAdminSelection = DeviceAdminSelectionState()) }

    /** Hands device ownership to the chosen admin app. */
    fun transferOwnership() {
        // Nothing happens without a chosen admin. The picker closes before the transfer runs,
        // whether or not the transfer succeeds.
        val target = _uiState.value.deviceAdminSelection.selectedAdmin ?: return
        dismissDeviceAdminSelection()
        val result = runCatching {
            // Below API 28, check throws IllegalStateException, which the when below maps to the
            // unsupported message.
            check(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { "transferOwnership needs API 28" }
            dpm.transferOwnership(getAdminComponentName(), target.deviceAdminInfo.component, null)
        }
        showMessage(
            context.getString(
                when (result.exceptionOrNull()) {
                    null -> R.string.settings_transfer_ownership_success
                    is IllegalStateException -> if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                        R.string.settings_transfer_ownership_error_unsupported
                    } else {
                        R.string.settings_transfer_ownership_error_invalid_state
                    }
                    is IllegalArgumentException, is SecurityException -> R.string.settings_transfer_ownership_error
                    else -> R.string.settings_transfer_ownership_error_unexpected
                },
            ),
        )
    }

    /** Other installed apps that declare a device admin receiver. */
    private fun deviceAdmins(): List<DeviceAdminItem> {
        val packageManager = context.packageManager
        // Queries the receivers for the device admin enabled action with their meta-data and skips
        // this app's package. A receiver whose DeviceAdminInfo cannot be built, e.g. because its
        // meta-data is bad, is dropped.
        return packageManager.queryBroadcastReceivers(
            Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED), PackageManager.GET_META_DATA,
        ).filter { it.activityInfo.packageName != context.packageName }.mapNotNull { info ->
            runCatching { DeviceAdminInfo(context, info) }.getOrNull()?.let {
                DeviceAdminItem(it, info.loadLabel(packageManager).toString(), it.packageName)
            }
        }
    }

    /**
     * Builds the result text of an applied preset.
     */
    internal fun describeOutcome(report: PresetApplyReport): String = buildList {
        // Name, changed protections, blocked apps and suspended apps are always listed. The other
        // lines appear only when relevant, e.g. protectionsFailed 0 adds no refused line.
        add(context.getString(R.string.settings_preset_result_title, report.presetName))
        add(context.getString(R.string.settings_preset_result_protections, report.protectionsChanged))
        if (report.protectionsFailed > 0) add(context.getString(R.string.settings_preset_result_refused, report.protectionsFailed))
        add(context.getString(R.string.settings_preset_result_blocked, report.blockedApps))
        add(context.getString(R.string.settings_preset_result_suspended, report.suspendedApps))
        if (report.otherSettings > 0) add(context.getString(R.string.settings_preset_result_settings, report.otherSettings))
        if (report.firewallApps != null) {
            // Once firewall apps are reported, a null rule count prints as 0.
            add(context.getString(R.string.settings_preset_result_firewall, report.firewallApps, report.firewallRules ?: 0))
        }
        if (report.restrictionsIncomplete) add(context.getString(R.string.settings_preset_result_apps_incomplete))
        if (report.routeIncomplete) add(context.getString(R.string.settings_preset_result_route_incomplete))
    }.joinToString("\n")

    /**
     * The Play Store block still on in [state] when the other one was released by this save.
     */
    internal fun playStoreBlockToReapply(
        state: SettingsUiState,
        changed: List<FeatureToggle>,
        released: Set<String>,
    ): ProtectionFeature? {
        // If nothing was released, there is nothing to reapply.
        if (released.isEmpty()) return null
        val changedIds = changed.mapTo(mutableSetOf()) { it.feature.id }
        // A candidate is a Play Store block that was not released, is still on, and was either
        // untouched by this save or already on before it. For example, if the plain block is
        // released while the complete block was on before and stays on, the complete block is
        // returned.
        return state.featureToggles.firstOrNull {
            it.feature.id in playStoreBlockIds && it.feature.id !in released && it.isEnabled &&
                (it.feature.id !in changedIds || initialProtectionTogglesState[it.feature.id] == true)
        }?.feature
    }

    /**
     * Changes only the in-memory switch; withToggles recomputes the categories and
     * hasUnsavedChanges.
     */
    private fun setToggle(featureId: String, enabled: Boolean) = _uiState.update { state ->
        state.withToggles(state.featureToggles.map { if (it.feature.id == featureId) it.copy(isEnabled = enabled) else it })
    }

    private fun changedProtectionToggles(): List<FeatureToggle> =
        _uiState.value.featureToggles.filter { it.isEnabled != (initialProtectionTogglesState[it.feature.id] ?: false) }

    private suspend fun startSave() {
        // VPN consent is needed only when switching on a VPN-owning feature. VpnService.prepare
        // returns null when consent is already held, and the save then goes ahead directly.
        val needsVpn = changedProtectionToggles().any { it.isEnabled && it.feature.id in immediateVpnOwnerFeatureIds }
        if (needsVpn && VpnService.prepare(context) != null) {
            _uiState.update { it.copy(isVpnPermissionRequested = true) }
        } else {
            saveChanges()
        }
    }

    private suspend fun saveChanges() {
        // Captured before saving, so the save works on the switches as they were when it began.
        val state = _uiState.value
        // These holders are passed to SaveChangesCoroutine and read afterwards to pick the message
        // and the prompt.
        val released = mutableSetOf<String>()
        val needsReboot = Ref.BooleanRef()
        val releaseNeedsReboot = Ref.BooleanRef()
        val restartRecommended = Ref.BooleanRef()
        val unverified = Ref.ObjectRef<String>()
        // Any exception ends the save, and its message, or the generic text, becomes the snackbar.
        // Holders set before the failure still decide the prompt below.
        val saved = runCatching {
            SaveChangesCoroutine(
                changedProtectionToggles(), this, state, released,
                needsReboot, releaseNeedsReboot, restartRecommended, unverified,
            ).invoke(viewModelScope)
        }
        val message = when {
            saved.isFailure -> saved.exceptionOrNull()?.message ?: context.getString(R.string.settings_error_save_failed)
            // An unverified message replaces the success text.
            unverified.element != null -> unverified.element
            else -> context.getString(R.string.dialog_changes_saved_successfully)
        }
        val prompt = when {
            // A reboot need outranks a restart recommendation.
            releaseNeedsReboot.element || needsReboot.element -> PlayStoreReleasePrompt.AFTER_SAVE
            restartRecommended.element -> PlayStoreReleasePrompt.RESTART_RECOMMENDED
            else -> null
        }
        // Reloads first so the snapshot matches what was stored and hasUnsavedChanges is
        // recomputed; the message and prompt are set afterwards.
        load()
        _uiState.update { it.copy(snackbarMessage = message, playStoreReleasePrompt = prompt) }
    }

    private suspend fun completeRemoval(action: RemovalAction) {
        // The guard is released for every action, including TRANSFER, before the branch.
        selfUninstallGuard.release()
        if (action == RemovalAction.TRANSFER) {
            // A failed admin query shows a message; an empty list still opens the picker.
            val admins = runCatching { deviceAdmins() }.getOrNull()
            if (admins == null) showMessage(context.getString(R.string.settings_error_loading_device_admins))
            else _uiState.update { it.copy(deviceAdminSelection = DeviceAdminSelectionState(true, admins)) }
            return
        }
        // The pending uninstall is marked before the uninstall request is made.
        removalPolicyManager.markPendingUninstall()
        if (!RemovalUninstaller.requestSelfUninstall(context)) {
            showError(R.string.removal_uninstall_request_failed_title, R.string.removal_uninstall_request_failed_message)
        }
    }

    /** Nothing behind the password runs once the settings are locked. */
    private fun requirePassword(action: PendingAction?, block: suspend () -> Unit) {
        // When Settings are locked the call returns without storing the block or showing the
        // prompt, so the action is dropped.
        if (_uiState.value.isSettingsLocked) return
        // Only one block is parked; a second request before the password replaces the first.
        afterPassword = block
        _uiState.update { it.copy(isPasswordPromptVisible = true, passwordError = null, pendingAction = action) }
    }

    private suspend fun checkPassword(password: String) {
        // A wrong password keeps the prompt and the parked block, so another attempt can be made.
        if (!passwordManager.verifyPassword(password)) {
            _uiState.update { it.copy(passwordError = context.getString(R.string.dialog_error_wrong_password)) }
            return
        }
        val block = afterPassword
        // The block is taken and cleared before it runs, so a later password event finds nothing
        // to run.
        afterPassword = null
        _uiState.update { it.copy(isPasswordPromptVisible = false, passwordError = null, pendingAction = null) }
        block?.invoke()
    }

    private suspend fun load() {
        // If the reconciler fails, the map is empty and every feature falls back to the
        // repository's stored state.
        val states = runCatching { protectionStateReconciler.protectionStates() }.getOrDefault(emptyMap())
        val toggles = FeatureRegistry.allFeatures.map { feature ->
            FeatureToggle(
                feature = feature,
                isEnabled = states[feature.id] ?: settingsRepository.getFeatureState(feature.id),
                isSupported = FeatureRegistry.isSupported(feature),
                requiredApi = feature.requiredSdkVersion,
            )
        }
        // Set before withToggles runs below, so hasUnsavedChanges comes out false after every
        // load.
        initialProtectionTogglesState = toggles.associate { it.feature.id to it.isEnabled }
        // Settings are grouped by category. isSupported compares the running SDK with each
        // setting's required level.
        val items = SettingsRegistry.allSettings.map { feature ->
            SettingItemModel(
                feature = feature,
                isChecked = isSettingChecked(feature.id),
                isSupported = Build.VERSION.SDK_INT >= feature.requiredSdkVersion,
                requiredApi = feature.requiredSdkVersion,
            )
        }.groupBy { it.feature.category }
        val favorites = preferencesManager.loadStringSet(KEY_FAVORITES, emptySet())
        val locked = settingsRepository.isSettingsLocked()
        _uiState.update {
            it.withToggles(toggles).copy(
                isLoading = false, settingItemsByCategory = items, favorites = favorites, isSettingsLocked = locked,
            )
        }
    }

    /**
     * Reads each app-level switch from the store that toggleSetting writes to; an unknown id reads
     * as unchecked.
     */
    private suspend fun isSettingChecked(id: String): Boolean = when (id) {
        ToggleBlockSystemUpdateAppsSetting.id -> systemUpdateAppBlocker.isEnabled
        ToggleUpdateNotifySetting.id -> preferencesManager.loadBoolean(KEY_UPDATE_NOTIFY, false)
        ToggleWatermarkSetting.id -> WatermarkState.load(context).enabled
        ToggleDonationUnlockSetting.id -> DonationUnlock.isEnabled(context)
        ToggleUpdatesSetting.id -> settingsRepository.areAllUpdatesDisabled()
        ToggleUiPositionSetting.id -> settingsRepository.isToggleOnStart()
        ToggleUiControlTypeSetting.id -> settingsRepository.useCheckbox()
        ShowBootToastSetting.id -> settingsRepository.isShowBootToastEnabled()
        else -> false
    }

    private fun SettingsUiState.withToggles(toggles: List<FeatureToggle>): SettingsUiState {
        // Category toggles are rebuilt from the given list by id; a category feature absent from
        // the list is skipped.
        val byId = toggles.associateBy { it.feature.id }
        return copy(
            featureToggles = toggles,
            protectionCategoryToggles = CategoryRegistry.allCategories.map { category ->
                ProtectionCategoryToggle(category.titleResId, category.features.mapNotNull { byId[it.id] })
            },
            hasUnsavedChanges = toggles.any { it.isEnabled != (initialProtectionTogglesState[it.feature.id] ?: false) },
        )
    }

    /**
     * Lines are added only for preview fields that are set: a null otherSettings, firewall, route
     * or kiosk change adds nothing, and a kiosk value of true or false chooses the on or off text.
     */
    private fun describePreview(preview: PresetPreview, unsigned: Boolean): String = buildList {
        add(context.getString(R.string.settings_preset_summary_name, preview.presetName))
        add(context.getString(R.string.settings_preset_summary_protections, preview.protectionsOn))
        add(context.getString(R.string.settings_preset_summary_changing, preview.protectionsChanging))
        add(context.getString(R.string.settings_preset_summary_blocked, preview.blockedApps))
        add(context.getString(R.string.settings_preset_summary_suspended, preview.suspendedApps))
        preview.otherSettings?.let { add(context.getString(R.string.settings_preset_summary_settings, it)) }
        preview.firewallApps?.let { add(context.getString(R.string.settings_preset_summary_firewall, it, preview.firewallRules ?: 0)) }
        preview.routeTitle?.let { add(context.getString(R.string.settings_preset_summary_route, it)) }
        preview.kioskModeChange?.let {
            add(context.getString(if (it) R.string.settings_preset_summary_kiosk_on else R.string.settings_preset_summary_kiosk_off))
        }
        if (preview.opensDonationUnlock) add(context.getString(R.string.settings_preset_summary_donation_unlock))
        // Warnings for a device without ownership and for an unsigned export come last.
        if (!preview.isDeviceOwner) add(context.getString(R.string.settings_preset_summary_no_owner))
        if (unsigned) add(context.getString(R.string.settings_preset_summary_unsigned))
    }.joinToString("\n")

    /**
     * Applies the change inside the state update, so it works on the current dialog value.
     */
    private fun updatePayment(change: (RemovalPaymentDialogState) -> RemovalPaymentDialogState) =
        _uiState.update { it.copy(removalPaymentDialog = change(it.removalPaymentDialog)) }

    private fun showMessage(message: String) = _uiState.update { it.copy(snackbarMessage = message) }

    private fun showError(titleRes: Int, messageRes: Int) = _uiState.update {
        it.copy(errorDialog = ErrorDialogState(true, context.getString(titleRes), context.getString(messageRes)))
    }

    private companion object {
        /**
         * Preference keys. KEY_SETTINGS_LOCKED is written by lockSettings, while load reads the
         * lock through settingsRepository.
         */
        const val KEY_FAVORITES = "settings_favorites"
        const val KEY_UPDATE_NOTIFY = "app_update_notify_enabled"
        const val KEY_SETTINGS_LOCKED = "settings_locked_permanently"
    }
}
