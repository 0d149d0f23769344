package com.miratra.mdm.ui.screens.changepassword

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.miratra.mdm.R
import com.miratra.mdm.security.PasswordManager
import com.miratra.mdm.ui.screens.setup.newPasswordError
import dagger.hilt.android.lifecycle.HiltViewModel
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
 * Changes the admin password: the current one must verify, the new one must be long enough and
 * confirmed. A saved password is announced and the screen is left.
 */
@HiltViewModel
class ChangePasswordViewModel @Inject constructor(
    private val passwordManager: PasswordManager
) : ViewModel() {

    private val _uiState = MutableStateFlow(ChangePasswordUiState())
    val uiState: StateFlow<ChangePasswordUiState> = _uiState.asStateFlow()

    private val sideEffects = Channel<ChangePasswordSideEffect>(Channel.BUFFERED)
    val sideEffect: Flow<ChangePasswordSideEffect> = sideEffects.receiveAsFlow()

    // Any edit clears the current error.
    fun onOldPasswordChanged(value: String) = _uiState.update { it.copy(oldPassword = value, errorResId = null) }

    fun onNewPasswordChanged(value: String) = _uiState.update { it.copy(newPassword = value, errorResId = null) }

    fun onConfirmNewPasswordChanged(value: String) =
        _uiState.update { it.copy(confirmNewPassword = value, errorResId = null) }

    fun onSaveClicked() {
        val state = _uiState.value
        if (state.isLoading) return
        val error = newPasswordError(state.newPassword, state.confirmNewPassword)
        if (error != null) {
            _uiState.update { it.copy(errorResId = error) }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorResId = null) }
            // BCrypt runs on the Default dispatcher, for the check and the new hash alike.
            val saved = withContext(Dispatchers.Default) {
                passwordManager.verifyPassword(state.oldPassword) &&
                    run { passwordManager.createAndSavePassword(state.newPassword); true }
            }
            _uiState.update {
                it.copy(
                    isLoading = false,
                    errorResId = if (saved) null else R.string.change_password_error_old_password_incorrect,
                )
            }
            if (saved) {
                sideEffects.send(ChangePasswordSideEffect.ShowSnackbar(R.string.change_password_success))
                sideEffects.send(ChangePasswordSideEffect.NavigateBack)
            }
        }
    }
}
