package com.miratra.mdm.ministore.ui

import android.util.Patterns
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.miratra.mdm.R
import com.miratra.mdm.ministore.play.DeviceGoogleAccounts
import com.miratra.mdm.ministore.play.PlayAccountSession
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

data class PlayLoginUiState(
    /** False while no dispenser address is set; nothing else is offered then. */
    val configured: Boolean = false,
    val email: String = "",
    /** The device's Google account offered for a one-tap sign-in, if there is one. */
    val deviceAccount: String? = null,
    val exchanging: Boolean = false,
    val signedInEmail: String? = null,
    @StringRes val errorRes: Int? = null,
) {
    /** The dispenser refused or failed the last exchange (not a mistyped email). */
    val exchangeFailed: Boolean
        get() = errorRes != null && errorRes != R.string.mini_store_play_login_invalid_email
}

/** Signs the store in to Play with a typed email or the device's account, and signs it out. */
@HiltViewModel
class PlayLoginViewModel @Inject constructor(
    private val accountSession: PlayAccountSession,
    private val deviceAccounts: DeviceGoogleAccounts,
) : ViewModel() {
    private val _uiState = MutableStateFlow(
        PlayLoginUiState(configured = accountSession.isConfigured(), signedInEmail = accountSession.signedInEmail()),
    )
    val uiState: StateFlow<PlayLoginUiState> = _uiState.asStateFlow()

    private var signInJob: Job? = null

    init {
        viewModelScope.launch {
            // A failing account lookup only hides the one-tap button.
            val account = withContext(Dispatchers.IO) { runCatching { deviceAccounts.primaryAccount() }.getOrNull() }
            _uiState.update { it.copy(deviceAccount = account) }
        }
    }

    fun onEmailChanged(value: String) = _uiState.update { it.copy(email = value, errorRes = null) }

    fun signIn() {
        val email = _uiState.value.email.trim()
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            _uiState.update { it.copy(errorRes = R.string.mini_store_play_login_invalid_email) }
            return
        }
        exchange(email)
    }

    fun signInWithDeviceAccount() {
        _uiState.value.deviceAccount?.let(::exchange)
    }

    /** Stops a running exchange; the session keeps nothing from it. */
    fun cancel() {
        signInJob?.cancel()
        signInJob = null
        _uiState.update { it.copy(exchanging = false) }
    }

    fun signOut() {
        accountSession.signOut()
        _uiState.update { it.copy(signedInEmail = null, errorRes = null) }
    }

    private fun exchange(email: String) {
        if (!accountSession.isConfigured() || signInJob?.isActive == true) return
        _uiState.update { it.copy(exchanging = true, errorRes = null) }
        signInJob = viewModelScope.launch {
            when (val result = accountSession.signIn(email)) {
                is PlayAccountSession.SignInResult.SignedIn ->
                    _uiState.update { it.copy(exchanging = false, signedInEmail = result.email, email = "") }
                is PlayAccountSession.SignInResult.Failed ->
                    _uiState.update { it.copy(exchanging = false, errorRes = result.messageRes) }
            }
        }
    }
}
