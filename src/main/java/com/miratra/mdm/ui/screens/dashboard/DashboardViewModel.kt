package com.miratra.mdm.ui.screens.dashboard

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.miratra.mdm.R
import com.miratra.mdm.appblocker.schedule.AppRestrictionCoordinator
import com.miratra.mdm.data.local.PreferencesManager
import com.miratra.mdm.data.repository.LockExemption
import com.miratra.mdm.data.repository.SettingsRepository
import com.miratra.mdm.features.registry.FeatureRegistry
import com.miratra.mdm.features.registry.ProtectionStateReconciler
import com.miratra.mdm.kiosk.manager.KioskLockManager
import com.miratra.mdm.ministore.data.PendingUpdatesIndicator
import com.miratra.mdm.ministore.data.UpdateOperationStage
import com.miratra.mdm.ministore.domain.MiniStoreAccessGate
import com.miratra.mdm.ministore.install.MiniStoreUpdateRunner
import com.miratra.mdm.ministore.install.UpdateJob
import com.miratra.mdm.ministore.install.UpdateJobProgress
import com.miratra.mdm.network.NetworkGuardCoordinator
import com.miratra.mdm.security.PasswordManager
import com.miratra.mdm.security.SelfUninstallGuard
import com.miratra.mdm.services.NetfreeMonitorService
import com.miratra.mdm.utils.update.DownloadProgress
import com.miratra.mdm.utils.update.ManualPackageInstaller
import com.miratra.mdm.utils.update.UpdateManager
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Version of the terms the notice shows; raising it shows the notice again. */
private const val TERMS_VERSION = 1
private const val KEY_ACKNOWLEDGED_TERMS = "acknowledged_terms_version"
private const val KEY_TERMS_SUPPRESSED = "terms_notice_suppressed"

/**
 * The dashboard: protection status, NetFree status, kiosk state and the store's pending updates,
 * the password gate in front of settings and of the switch to full management, and this app's
 * own update (checked through [UpdateManager], run as a self job of [MiniStoreUpdateRunner]).
 */
@HiltViewModel
class DashboardViewModel @Inject constructor(
    @ApplicationContext internal val context: Context,
    private val passwordManager: PasswordManager,
    private val manualPackageInstaller: ManualPackageInstaller,
    internal val updateManager: UpdateManager,
    internal val settingsRepository: SettingsRepository,
    private val selfUninstallGuard: SelfUninstallGuard,
    private val accessGate: MiniStoreAccessGate,
    private val protectionStateReconciler: ProtectionStateReconciler,
    internal val updateRunner: MiniStoreUpdateRunner,
    private val kioskLockManager: KioskLockManager,
    private val restrictionCoordinator: AppRestrictionCoordinator,
    private val preferencesManager: PreferencesManager,
    private val pendingUpdatesIndicator: PendingUpdatesIndicator,
) : ViewModel() {

    internal val _uiState = MutableStateFlow(DashboardUiState())
    val uiState: StateFlow<DashboardUiState> = _uiState.asStateFlow()

    internal val _sideEffect = MutableSharedFlow<DashboardSideEffect>(extraBufferCapacity = 8)
    val sideEffect: SharedFlow<DashboardSideEffect> = _sideEffect.asSharedFlow()

    /** The Play Store notice, once closed, stays closed while this model lives. */
    private var playStoreNoticeDismissed = false

    private val _passwordAccepted = MutableSharedFlow<PasswordPurpose>(extraBufferCapacity = 1)

    /** The purpose of each accepted password; the screen navigates or reloads the gate on it. */
    val passwordAccepted: SharedFlow<PasswordPurpose> = _passwordAccepted.asSharedFlow()

    init {
        viewModelScope.launch { updateRunner.state.collect(SelfUpdateStateCollector(this@DashboardViewModel)) }
        viewModelScope.launch { updateRunner.events.collect(SelfUpdateFinishCollector(this@DashboardViewModel)) }
        viewModelScope.launch { NetfreeMonitorService.status.collect { refresh() } }
        viewModelScope.launch { runCheckForUpdates(isAutoCheck = true) }
    }

    fun onEvent(event: DashboardEvent) {
        when (event) {
            DashboardEvent.Refresh -> viewModelScope.launch { refresh() }
            DashboardEvent.OnSettingsClick -> requestPassword(PasswordPurpose.SETTINGS)
            DashboardEvent.OnSwitchToMdmClick -> _uiState.update { it.copy(isSwitchToMdmConfirmVisible = true) }
            DashboardEvent.OnConfirmSwitchToMdm -> {
                _uiState.update { it.copy(isSwitchToMdmConfirmVisible = false) }
                requestPassword(PasswordPurpose.SWITCH_TO_MDM)
            }
            DashboardEvent.OnDismissSwitchToMdm -> _uiState.update { it.copy(isSwitchToMdmConfirmVisible = false) }
            is DashboardEvent.OnPasswordSubmit -> submitPassword(event.password)
            DashboardEvent.OnDismissPasswordPrompt ->
                _uiState.update { it.copy(isPasswordPromptVisible = false, passwordError = null) }
            DashboardEvent.OnCheckForUpdates -> viewModelScope.launch { runCheckForUpdates(isAutoCheck = false) }
            DashboardEvent.OnDismissUpdateDialog -> _uiState.update {
                it.copy(updateDialogState = UpdateDialogState.HIDDEN, availableUpdateInfo = null, updateError = null)
            }
            DashboardEvent.OnStartUpdateDownload -> startSelfUpdate()
            DashboardEvent.OnCancelUpdateDownload -> updateRunner.cancel(context.packageName)
            DashboardEvent.OnDismissWhatsNew -> _uiState.update { it.copy(isWhatsNewDialogVisible = false) }
            DashboardEvent.OnShowTerms -> _uiState.update { it.copy(isTermsReferenceVisible = true) }
            DashboardEvent.OnDismissTerms ->
                _uiState.update { it.copy(isTermsNoticePending = false, isTermsReferenceVisible = false) }
            is DashboardEvent.OnAcceptTerms -> {
                preferencesManager.saveInt(KEY_ACKNOWLEDGED_TERMS, TERMS_VERSION)
                if (event.dontShowAgain) preferencesManager.saveBoolean(KEY_TERMS_SUPPRESSED, true)
                _uiState.update { it.copy(isTermsNoticePending = false, isTermsReferenceVisible = false) }
            }
            DashboardEvent.OnDismissKeepAliveNotice -> _uiState.update { it.copy(isKeepAliveNoticeVisible = false) }
            DashboardEvent.OnDismissPlayStoreRestartNotice -> {
                playStoreNoticeDismissed = true
                _uiState.update { it.copy(isPlayStoreRestartNoticeVisible = false) }
            }
        }
    }

    private suspend fun refresh() {
        val states = protectionStateReconciler.protectionStates()
        val features = FeatureRegistry.supportedFeatures.map { FeatureStatus(it, states[it.id] == true) }
        val netfree = NetfreeMonitorService.status.value
        val netfreeActive = states[NetworkGuardCoordinator.NETFREE_GUARD_FEATURE_ID] == true
        val termsPending = preferencesManager.loadInt(KEY_ACKNOWLEDGED_TERMS, 0) < TERMS_VERSION &&
            !preferencesManager.loadBoolean(KEY_TERMS_SUPPRESSED, false)
        val kioskOnly = settingsRepository.isKioskOnlyMode()
        val kioskEnabled = settingsRepository.isKioskModeEnabled()
        val manualUpdates = !settingsRepository.areAllUpdatesDisabled() &&
            settingsRepository.isAreaReachable(LockExemption.MANUAL_UPDATE)
        _uiState.update {
            it.copy(
                activeFeatures = features,
                protectionTotalCount = features.size,
                isLoading = false,
                hasPendingStoreUpdates = pendingUpdatesIndicator.hasPending(),
                isManualUpdateEnabled = manualUpdates,
                isNetfreeFeatureActive = netfreeActive,
                isNetfreeConnectionVerified = netfree?.let { status -> !status.isBlocked },
                approvedNetworkType = netfree?.approvedNetworkType,
                isNetfreeCheckInProgress = netfreeActive && netfree == null,
                isTermsNoticePending = termsPending,
                // The Play Store's release waits for the next boot (below Android 9).
                isPlayStoreRestartNoticeVisible = restrictionCoordinator.isPlayStoreReleasePending() && !playStoreNoticeDismissed,
                isKioskOnly = kioskOnly,
                isKioskModeEnabled = kioskEnabled,
                isKioskDefaultLauncher = kioskLockManager.isKioskDefaultLauncher(),
            )
        }
    }

    /** A live grant of the access gate, or no admin password at all, lets [purpose] through at once. */
    private fun requestPassword(purpose: PasswordPurpose) {
        viewModelScope.launch {
            if (accessGate.isPrivileged() || !passwordManager.isPasswordSet()) {
                onPasswordAccepted(purpose)
            } else {
                _uiState.update { it.copy(isPasswordPromptVisible = true, passwordError = null, passwordPurpose = purpose) }
            }
        }
    }

    private fun submitPassword(password: String) {
        viewModelScope.launch {
            if (!passwordManager.verifyPassword(password)) {
                _uiState.update { it.copy(passwordError = context.getString(R.string.dialog_error_wrong_password)) }
                return@launch
            }
            accessGate.grant()
            _uiState.update { it.copy(isPasswordPromptVisible = false, passwordError = null) }
            onPasswordAccepted(_uiState.value.passwordPurpose)
        }
    }

    private suspend fun onPasswordAccepted(purpose: PasswordPurpose) {
        if (purpose == PasswordPurpose.SWITCH_TO_MDM) {
            settingsRepository.setKioskOnlyMode(false)
            _uiState.update { it.copy(isKioskOnly = false) }
        }
        _passwordAccepted.emit(purpose)
    }

    /** Hands the offered update to the runner as this app's self job; its progress fills the dialog. */
    private fun startSelfUpdate() {
        val info = _uiState.value.availableUpdateInfo ?: return
        val label = context.applicationInfo.loadLabel(context.packageManager).toString()
        if (updateRunner.submit(UpdateJob.SelfUpdate(context.packageName, label, info))) {
            _uiState.update {
                it.copy(updateDialogState = UpdateDialogState.DOWNLOADING, downloadProgress = DownloadProgress.Downloading(0))
            }
        }
    }

    /** The dialog's view of the runner's self job: installing, or the downloaded share in percent. */
    internal fun selfUpdateProgress(job: UpdateJobProgress): DownloadProgress =
        if (job.stage == UpdateOperationStage.INSTALLING) {
            DownloadProgress.Installing
        } else {
            DownloadProgress.Downloading((job.completedBytes * 100 / job.totalBytes.coerceAtLeast(1)).toInt())
        }
}
