/*
 * Chooses the app's start screen and holds navigation behind a pending uninstall or a missing
 * removal-policy choice. load reads the device-owner status and the setup, welcome, kiosk and
 * recovery flags, picks a start route and publishes a NavigationGateState through uiState. The
 * uninstall and removal-option methods act only while the state is the matching gate, then move it
 * on to Ready or back to load. pendingUninstallDeferred stays set between loads, so a deferred
 * uninstall is not offered again while this ViewModel lives.
 */
package com.miratra.mdm.ui.navigation

import android.app.admin.DevicePolicyManager
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.miratra.mdm.R
import com.miratra.mdm.data.repository.SettingsRepository
import com.miratra.mdm.provisioning.adb.AccountGateRecoveryStore
import com.miratra.mdm.removal.RemovalPolicyConfiguration
import com.miratra.mdm.removal.RemovalPolicyManager
import com.miratra.mdm.removal.RemovalPolicyOption
import com.miratra.mdm.removal.RemovalUninstaller
import com.miratra.mdm.routes.data.RouteRepository
import com.miratra.mdm.security.ManagementSessionGuard
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class AppNavigationViewModel @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val settingsRepository: SettingsRepository,
    private val removalPolicyManager: RemovalPolicyManager,
    private val accountGateRecoveryStore: AccountGateRecoveryStore,
    private val routeRepository: RouteRepository,
    managementSessionGuard: ManagementSessionGuard,
) : ViewModel() {
    /**
     * Starts as Checking, so the UI has no route until load publishes one.
     */
    private val _uiState = MutableStateFlow<NavigationGateState>(NavigationGateState.Checking)
    val uiState: StateFlow<NavigationGateState> = _uiState.asStateFlow()

    val managementSessionClosed: SharedFlow<Unit> = managementSessionGuard.sessionClosed

    /**
     * Only deferPendingUninstall sets this, and nothing resets it, so later loads skip the
     * uninstall gate.
     */
    private var pendingUninstallDeferred = false

    fun hasPendingRouteChoice(): Boolean = routeRepository.pendingChoice() != null

    private var loadJob: Job? = null

    fun load(startDestinationOverride: String?) {
        // Cancelling the earlier run stops a slower, older load from writing its state over a
        // newer one.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
        _uiState.value = NavigationGateState.Checking
        // A pending uninstall comes before every other check and ends this load without choosing a
        // route.
        if (!pendingUninstallDeferred && removalPolicyManager.hasPendingUninstall()) {
            _uiState.value = NavigationGateState.AwaitingUninstall()
            return@launch
        }

        val dpm = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        val isDeviceOwner = dpm.isDeviceOwnerApp(context.packageName)
        val isSetupComplete = settingsRepository.isSetupComplete()
        val requiresAccountGateRecovery =
            accountGateRecoveryStore.snapshot().requiresAttention

        val kioskOnlyConfigured = settingsRepository.isKioskOnlyMode()
        if (isDeviceOwner && kioskOnlyConfigured) {
            // Kiosk-only mode is cleared while the app is Device Owner.
            settingsRepository.setKioskOnlyMode(false)
        }
        // Uses the flag as read before it was cleared, so it is true only when kiosk-only mode is
        // set but the app is not Device Owner.
        val kioskRequiresRefreshedProvisioning = kioskOnlyConfigured && !isDeviceOwner

        val hasSeenWelcome = settingsRepository.hasSeenWelcome()
        // A "provisioning" override is dropped for a Device Owner, so routing falls through to
        // "setup" or "dashboard" instead.
        val forcedStartDestination = startDestinationOverride?.takeUnless {
            it == "provisioning" && isDeviceOwner
        }
        // The order of the branches sets priority. For example, a device that is not owner, has
        // kiosk-only mode set and gets the override "provisioning" starts at "dashboard", because
        // the kiosk branch is checked before the override.
        val start = when {
            requiresAccountGateRecovery -> "provisioning"
            kioskRequiresRefreshedProvisioning ->
                if (startDestinationOverride == "kiosk_management") {
                    "kiosk_management"
                } else {
                    "dashboard"
                }
            forcedStartDestination != null -> forcedStartDestination
            isDeviceOwner -> if (!isSetupComplete) "setup" else "dashboard"
            !hasSeenWelcome -> "welcome"
            else -> "provisioning"
        }
        // The removal policy is checked only for a Device Owner that has finished setup and needs
        // no account-gate recovery.
        if (requiresAccountGateRecovery || !isDeviceOwner || !isSetupComplete) {
            _uiState.value = NavigationGateState.Ready(start)
        } else {
            // runCatching also catches the CancellationException of a load that was cancelled.
            // Rethrowing it keeps that cancelled run from publishing RemovalPolicyUnavailable.
            _uiState.value = runCatching {
                removalPolicyManager.completedSetupConfiguration()
            }.fold(
                onSuccess = { configuration ->
                    when (configuration) {
                        is RemovalPolicyConfiguration.Configured -> NavigationGateState.Ready(start)
                        RemovalPolicyConfiguration.NeedsLegacySelection,
                        -> NavigationGateState.NeedsRemovalChoice(start)
                        RemovalPolicyConfiguration.Unavailable ->
                            NavigationGateState.RemovalPolicyUnavailable
                    }
                },
                onFailure = {
                    if (it is CancellationException) throw it
                    NavigationGateState.RemovalPolicyUnavailable
                },
            )
        }
        }
    }

    fun completePendingUninstall() {
        // Does nothing outside AwaitingUninstall, and does nothing again while a request is
        // already running.
        val current = _uiState.value as? NavigationGateState.AwaitingUninstall ?: return
        if (current.isRequesting) return

        _uiState.value = current.copy(isRequesting = true)
        viewModelScope.launch {
            val requested = RemovalUninstaller.requestSelfUninstall(context)
            // Only a failed request clears isRequesting. After a successful one, the flag stays
            // set and further taps are ignored.
            if (!requested) {
                _uiState.value = current.copy(isRequesting = false)
            }
        }
    }

    fun deferPendingUninstall() {
        val current = _uiState.value as? NavigationGateState.AwaitingUninstall ?: return
        if (current.isRequesting) return

        // Must be set before load, so that this new load passes the uninstall gate.
        pendingUninstallDeferred = true
        load(startDestinationOverride = null)
    }

    fun selectRemovalOption(option: RemovalPolicyOption) {
        // update applies the change atomically. Selection is ignored while a save is running, and
        // a new choice clears any earlier error.
        _uiState.update { current ->
            if (current is NavigationGateState.NeedsRemovalChoice && !current.isSubmitting) {
                current.copy(selectedOption = option, errorMessageRes = null)
            } else {
                current
            }
        }
    }

    fun confirmRemovalOption() {
        val current = _uiState.value as? NavigationGateState.NeedsRemovalChoice ?: return
        val selectedOption = current.selectedOption ?: return
        if (current.isSubmitting) return

        viewModelScope.launch {
            _uiState.value = current.copy(isSubmitting = true, errorMessageRes = null)
            runCatching { removalPolicyManager.configure(selectedOption) }
                .onSuccess {
                    // On success, moves on to the destination that load computed before it showed
                    // the choice.
                    _uiState.value = NavigationGateState.Ready(current.pendingDestination)
                }
                .onFailure {
                    // On failure, restores the captured state with the chosen option kept and an
                    // error message added, so the user can retry.
                    _uiState.value = current.copy(
                        isSubmitting = false,
                        errorMessageRes = R.string.removal_upgrade_error_could_not_save,
                    )
                }
        }
    }
}
