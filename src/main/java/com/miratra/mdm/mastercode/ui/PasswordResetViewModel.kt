/*
 * Runs a password reset as steps: the user redeems a code, then sets a new password, then sees a
 * finished screen. All screen state lives in one immutable PasswordResetUiState held by a
 * MutableStateFlow, and every handler writes a modified copy of it. onSubmitCode asks
 * MasterCodeManager to redeem the code for RESET_PASSWORD and moves to the new-password step if
 * the code is accepted. onSubmitNewPassword checks the input, then calls completePasswordReset. If
 * that fails, the screen goes back to the code step. isBusy blocks a second submission while a
 * call is still running.
 */
package com.miratra.mdm.mastercode.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.miratra.mdm.R
import com.miratra.mdm.mastercode.MasterCodeAction
import com.miratra.mdm.mastercode.MasterCodeManager
import com.miratra.mdm.mastercode.MasterCodeResult
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class PasswordResetViewModel @Inject constructor(
    private val masterCodeManager: MasterCodeManager,
) : ViewModel() {

    /**
     * Changed only through update with copy, so edits from several coroutines each apply to the
     * latest state and none are lost.
     */
    private val _uiState = MutableStateFlow(PasswordResetUiState())
    internal val uiState: StateFlow<PasswordResetUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            // If the fingerprint lookup throws, an empty string is stored so that init still
            // finishes.
            val fingerprint = runCatching { masterCodeManager.deviceFingerprint() }.getOrDefault("")
            // If a reset is already authorized, the code step is skipped and the screen opens on
            // the new-password step.
            val already = masterCodeManager.isPasswordResetAuthorized()
            _uiState.update {
                it.copy(
                    fingerprint = fingerprint,
                    step = if (already) PasswordResetStep.NEW_PASSWORD else it.step,
                )
            }
        }
    }

    /**
     * Each keystroke clears messageRes, so an earlier error disappears once the user edits the
     * field.
     */
    fun onCodeChanged(value: String) =
        _uiState.update { it.copy(code = value, messageRes = null) }

    fun onNewPasswordChanged(value: String) =
        _uiState.update { it.copy(newPassword = value, messageRes = null) }

    fun onConfirmPasswordChanged(value: String) =
        _uiState.update { it.copy(confirmPassword = value, messageRes = null) }

    fun onSubmitCode() {
        val state = _uiState.value
        // A blank code is ignored without any message.
        if (state.isBusy || state.code.isBlank()) return

        // isBusy is set before the coroutine starts, so a second tap that reads the state sees the
        // first call in progress.
        _uiState.update { it.copy(isBusy = true, messageRes = null) }
        viewModelScope.launch {
            val result = runCatching {
                // This uses the code as it was when the user submitted. Any exception is treated
                // as Malformed and shown as an invalid-code error.
                masterCodeManager.redeem(state.code, MasterCodeAction.RESET_PASSWORD)
            }.getOrDefault(MasterCodeResult.Malformed)

            _uiState.update {
                if (result is MasterCodeResult.Accepted) {
                    it.copy(isBusy = false, code = "", step = PasswordResetStep.NEW_PASSWORD)
                } else {
                    it.copy(isBusy = false, messageRes = messageFor(result))
                }
            }
        }
    }

    fun onSubmitNewPassword() {
        val state = _uiState.value
        if (state.isBusy) return
        // The length check runs before the match check, so "abc" with confirmation "abd" shows the
        // too-short error.
        if (state.newPassword.length < MIN_PASSWORD_LENGTH) {
            _uiState.update { it.copy(messageRes = R.string.setup_error_password_too_short) }
            return
        }
        if (state.newPassword != state.confirmPassword) {
            _uiState.update { it.copy(messageRes = R.string.setup_error_passwords_do_not_match) }
            return
        }

        _uiState.update { it.copy(isBusy = true, messageRes = null) }
        viewModelScope.launch {
            val success = runCatching {
                // A false result and an exception are handled the same way. The password fields
                // are cleared and the user is sent back to enter a code.
                masterCodeManager.completePasswordReset(state.newPassword)
            }.getOrDefault(false)

            _uiState.update {
                if (success) {
                    it.copy(isBusy = false, step = PasswordResetStep.DONE)
                } else {
                    it.copy(
                        isBusy = false,
                        newPassword = "",
                        confirmPassword = "",
                        step = PasswordResetStep.CODE,
                        messageRes = R.string.password_reset_error_not_authorized,
                    )
                }
            }
        }
    }

    fun onCancelReset() {
        viewModelScope.launch {
            // Failures are ignored here. The form is reset anyway, and isBusy is cleared even if a
            // submission is still running.
            runCatching { masterCodeManager.cancelPasswordReset() }
            _uiState.update {
                it.copy(
                    newPassword = "",
                    confirmPassword = "",
                    code = "",
                    step = PasswordResetStep.CODE,
                    messageRes = null,
                    isBusy = false,
                )
            }
        }
    }

    private fun messageFor(result: MasterCodeResult): Int = when (result) {
        MasterCodeResult.WrongDevice -> R.string.password_reset_error_other_device
        MasterCodeResult.Expired -> R.string.password_reset_error_expired
        MasterCodeResult.AlreadyUsed -> R.string.password_reset_error_used
        MasterCodeResult.WrongAction -> R.string.password_reset_error_wrong_action
        MasterCodeResult.Malformed -> R.string.password_reset_error_invalid
        // Accepted is handled by the caller and never reaches here.
        is MasterCodeResult.Accepted -> R.string.password_reset_error_invalid
    }

    private companion object {
        /**
         * The limit is inclusive: a four-character password passes and a three-character one is
         * rejected.
         */
        const val MIN_PASSWORD_LENGTH = 4
    }
}
