package com.miratra.mdm.ui.screens.kioskonly

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.miratra.mdm.R
import com.miratra.mdm.data.repository.SettingsRepository
import com.miratra.mdm.routes.data.RouteApplyMode
import com.miratra.mdm.routes.data.RouteRepository
import com.miratra.mdm.security.PasswordManager
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * State holder for the kiosk-only setup screen.
 *
 * Collects and validates a management password, stores it via [PasswordManager],
 * enables kiosk-only mode in [SettingsRepository] and takes up a pending welcome
 * route as the initial kiosk app list.
 *
 * Completing it emits [setupCompleteEvent].
 */
@HiltViewModel
class KioskOnlySetupViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val passwordManager: PasswordManager,
    private val settingsRepository: SettingsRepository,
    private val routeRepository: RouteRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(KioskOnlySetupUiState())
    val uiState: StateFlow<KioskOnlySetupUiState> = _uiState.asStateFlow()

    /** Emitted once setup has completed successfully. */
    private val _setupCompleteEvent = MutableSharedFlow<Unit>(replay = 1)
    val setupCompleteEvent: SharedFlow<Unit> = _setupCompleteEvent.asSharedFlow()

    fun onPasswordChanged(value: String) {
        // Any edit clears the current error so a stale message doesn't outlive the input it
        // described.
        _uiState.update { it.copy(passwordValue = value, errorResId = null) }
    }

    fun onConfirmPasswordChanged(value: String) {
        _uiState.update { it.copy(confirmPasswordValue = value, errorResId = null) }
    }

    fun submit() {
        // The snapshot taken here is what gets saved, even if the fields change while the launched
        // work runs.
        val state = _uiState.value
        if (state.isLoading) return
        // Length is checked before the match, so a three-character password reports "too short"
        // even when both fields differ.
        if (state.passwordValue.length < MIN_PASSWORD_LENGTH) {
            _uiState.update {
                it.copy(errorResId = R.string.setup_error_password_too_short)
            }
            return
        }
        // Both fields must be equal exactly; no trimming or case folding is applied.
        if (state.passwordValue != state.confirmPasswordValue) {
            _uiState.update {
                it.copy(errorResId = R.string.setup_error_passwords_do_not_match)
            }
            return
        }

        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorResId = null) }
            val result = runCatching {
                // Password hashing runs on the Default dispatcher.
                withContext(Dispatchers.Default) {
                    passwordManager.createAndSavePassword(state.passwordValue)
                }
                settingsRepository.setKioskOnlyMode(true)
                // Let a pending welcome route supply the initial kiosk apps.
                takeUpWelcomeRoute()
            }
            if (result.isFailure) {
                _uiState.update { it.copy(errorResId = R.string.kiosk_only_setup_error) }
            }
            // Navigate only on success.
            if (result.isSuccess) {
                // The event is replayed, so a collector that starts later still receives it.
                _setupCompleteEvent.emit(Unit)
            }
            // Loading is cleared only after the event is emitted, so the button stays disabled
            // until navigation has been signalled.
            _uiState.update { it.copy(isLoading = false) }
        }
    }

    /**
     * Consumes a pending route choice and, if it is an [RouteApplyMode.APPS] route
     * and no kiosk apps are set yet, stores the route's selected packages that are
     * installed on this device as the kiosk app list.
     */
    private suspend fun takeUpWelcomeRoute() {
        val handoff = routeRepository.pendingChoice() ?: return
        // Consume the hand-off first so a later setup retry can't re-apply it.
        routeRepository.setPendingChoice(null)
        if (handoff.mode != RouteApplyMode.APPS) return
        // A kiosk app list that is already set is never overwritten, though the hand-off is still
        // consumed.
        if (settingsRepository.getKioskAppPackages().isNotEmpty()) return
        val selected = routeRepository.byId(handoff.routeId)?.let {
            routeRepository.withSelection(it)
        } ?: return
        if (selected.siteProfileId != null || selected.keepsPreinstalledApps) return
        // Keep only packages installed on this device.
        val present = withContext(Dispatchers.IO) {
            // getApplicationInfo throws for unknown packages, which counts as absent; the set also
            // drops duplicates.
            selected.packageNames.filterTo(mutableSetOf()) { pkg ->
                runCatching { context.packageManager.getApplicationInfo(pkg, 0) }.isSuccess
            }
        }
        // An empty result is not stored, so the kiosk app list stays empty.
        if (present.isEmpty()) return
        settingsRepository.setKioskAppPackages(present)
    }

    private companion object {
        const val MIN_PASSWORD_LENGTH = 4
    }
}
