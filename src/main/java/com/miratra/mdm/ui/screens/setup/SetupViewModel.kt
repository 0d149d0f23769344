package com.miratra.mdm.ui.screens.setup

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.miratra.mdm.R
import com.miratra.mdm.data.repository.SettingsRepository
import com.miratra.mdm.removal.RemovalPolicyManager
import com.miratra.mdm.security.PasswordManager
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * State holder for the first-run setup: the admin password and its confirmation, and the removal
 * policy, fixed once through [RemovalPolicyManager]. Completing it stores the password hash, marks
 * setup complete and emits [setupCompleteEvent]; a setup that is already complete emits it at once.
 */
@HiltViewModel
class SetupViewModel @Inject constructor(
    @ApplicationContext context: Context,
    private val passwordManager: PasswordManager,
    private val settingsRepository: SettingsRepository,
    private val removalPolicyManager: RemovalPolicyManager,
) : ViewModel() {

    private val _uiState = MutableStateFlow(SetupUiState())
    val uiState: StateFlow<SetupUiState> = _uiState.asStateFlow()

    /** One event per completion, kept until the screen collects it. */
    private val setupComplete = Channel<Unit>(Channel.BUFFERED)
    val setupCompleteEvent: Flow<Unit> = setupComplete.receiveAsFlow()

    init {
        // The route is opened again after a management session closes: a finished setup is not redone.
        viewModelScope.launch {
            if (settingsRepository.isSetupComplete()) setupComplete.send(Unit)
        }
    }

    fun onEvent(event: SetupEvent) {
        when (event) {
            // Any edit clears the current error.
            is SetupEvent.PasswordChanged ->
                _uiState.update { it.copy(passwordValue = event.value, errorResId = null) }
            is SetupEvent.ConfirmPasswordChanged ->
                _uiState.update { it.copy(confirmPasswordValue = event.value, errorResId = null) }
            is SetupEvent.RemovalPolicyChanged ->
                _uiState.update { it.copy(removalPolicy = event.value, errorResId = null) }
            SetupEvent.Submit -> submit()
        }
    }

    private fun submit() {
        val state = _uiState.value
        if (state.isLoading) return
        val error = newPasswordError(state.passwordValue, state.confirmPasswordValue)
        if (error != null) {
            _uiState.update { it.copy(errorResId = error) }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorResId = null) }
            val result = runCatching {
                withContext(Dispatchers.Default) {
                    passwordManager.createAndSavePassword(state.passwordValue)
                }
                // A paid policy enrols with the removal server; a failure leaves setup incomplete.
                removalPolicyManager.configure(state.removalPolicy)
                settingsRepository.setSetupComplete(true)
            }
            _uiState.update {
                it.copy(
                    isLoading = false,
                    errorResId = if (result.isFailure) R.string.setup_error_could_not_complete else null,
                )
            }
            if (result.isSuccess) setupComplete.send(Unit)
        }
    }
}

/**
 * Why a new admin password can't be taken (a string resource), or null: at least 4 characters,
 * checked before the match with its confirmation.
 */
fun newPasswordError(password: String, confirmation: String): Int? = when {
    password.length < 4 -> R.string.setup_error_password_too_short
    password != confirmation -> R.string.setup_error_passwords_do_not_match
    else -> null
}
