/*
 * Holds the FRP settings screen's state and turns its events into edits of a working id list,
 * which is stored and applied only on save. Loading reads the stored ids, the device's Google
 * accounts, the ids the device enforces and the protection switch in one pass.
 * GoogleAccountIdResolver turns a device account into an id, one lookup at a time. Saving writes
 * the set, re-applies the policy when the protection is on, and re-reads the enforced ids. It then
 * emits a toast, plus NavigateBack on success.
 */
package com.miratra.mdm.ui.screens.frpsettings

import android.app.admin.DevicePolicyManager
import android.content.Context
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.miratra.mdm.MiraTraDeviceAdminReceiver
import com.miratra.mdm.R
import com.miratra.mdm.data.repository.SettingsRepository
import com.miratra.mdm.features.api.PolicyRefusedException
import com.miratra.mdm.features.impl.FrpProtectionFeature
import com.miratra.mdm.ministore.play.DeviceGoogleAccounts
import com.miratra.mdm.utils.log.Log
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
 * Edits the Google account ids that factory reset protection accepts. Saving stores them and,
 * while the protection is on, applies them again through [FrpProtectionFeature].
 */
@HiltViewModel
class FrpSettingsViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val settingsRepository: SettingsRepository,
    private val deviceGoogleAccounts: DeviceGoogleAccounts,
    private val accountIdResolver: GoogleAccountIdResolver,
    private val devicePolicyManager: DevicePolicyManager,
) : ViewModel() {

    private val _uiState = MutableStateFlow(FrpSettingsUiState())
    val uiState: StateFlow<FrpSettingsUiState> = _uiState.asStateFlow()

    /**
     * One extra buffer slot lets tryEmit hand over an effect without suspending. With no
     * collector, effects are not kept, so a toast emitted then is lost.
     */
    private val _sideEffect = MutableSharedFlow<FrpSettingsSideEffect>(extraBufferCapacity = 1)
    val sideEffect: SharedFlow<FrpSettingsSideEffect> = _sideEffect.asSharedFlow()

    private val admin = MiraTraDeviceAdminReceiver.getComponentName(context)

    init {
        viewModelScope.launch {
            val saved = settingsRepository.getCustomFrpIds()
            // A failure to read the accounts leaves the list empty instead of failing the load.
            // The editable list starts as the stored ids, sorted.
            val accounts = withContext(Dispatchers.IO) { runCatching { deviceGoogleAccounts.accounts() }.getOrDefault(emptyList()) }
            _uiState.update {
                it.copy(
                    isLoading = false,
                    customIds = saved.sorted(),
                    savedIds = saved,
                    enforcedIds = FrpProtectionFeature.enforcedAccounts(devicePolicyManager, admin),
                    deviceAccounts = accounts,
                    protectionOn = settingsRepository.getFeatureState(FrpProtectionFeature.id),
                )
            }
        }
    }

    fun onEvent(event: FrpSettingsEvent) {
        when (event) {
            is FrpSettingsEvent.OnNewIdChanged -> _uiState.update { it.copy(newIdInput = event.value) }
            FrpSettingsEvent.OnAddIdClicked -> {
                // The input is trimmed first, so " 123 " is added as "123" while "12a" is refused.
                // The field is cleared only when the id is added.
                val id = _uiState.value.newIdInput.trim()
                // An id is the account's number: digits only, so an empty one is refused too.
                when {
                    id.isEmpty() || !id.all { it.isDigit() } -> toast(R.string.frp_settings_error_digits_only)
                    id in _uiState.value.customIds -> toast(R.string.frp_settings_error_already_exists)
                    else -> _uiState.update { it.copy(customIds = it.customIds + id, newIdInput = "") }
                }
            }
            is FrpSettingsEvent.OnDeleteIdClicked -> _uiState.update { it.copy(customIds = it.customIds - event.id) }
            is FrpSettingsEvent.OnAddDeviceAccountClicked -> addDeviceAccount(event.account)
            FrpSettingsEvent.OnSaveClicked -> save()
        }
    }

    private fun addDeviceAccount(account: String) {
        // Only one lookup runs at a time: a tap while resolvingAccount is set is ignored.
        if (_uiState.value.resolvingAccount != null) return
        _uiState.update { it.copy(resolvingAccount = account) }
        viewModelScope.launch {
            when (val result = accountIdResolver.resolve(account)) {
                is GoogleAccountIdResolver.Result.Found -> {
                    _uiState.update {
                        // An id already in the list is not added twice, but the added toast is
                        // still shown.
                        if (result.id in it.customIds) it else it.copy(customIds = it.customIds + result.id)
                    }
                    toast(R.string.frp_settings_device_account_added)
                }
                GoogleAccountIdResolver.Result.NeedsAttention -> toast(R.string.frp_settings_device_account_needs_attention)
                GoogleAccountIdResolver.Result.Unavailable -> toast(R.string.frp_settings_device_account_failed)
            }
            // resolvingAccount is cleared after each result, which lets the next lookup start.
            _uiState.update { it.copy(resolvingAccount = null) }
        }
    }

    private fun save() {
        // The list is copied to a set before launching, so edits made while saving are not part of
        // this save.
        val ids = _uiState.value.customIds.toSet()
        viewModelScope.launch {
            settingsRepository.setCustomFrpIds(ids)
            val protectionOn = settingsRepository.getFeatureState(FrpProtectionFeature.id)
            // Only PolicyRefusedException is caught and kept for the message. With the protection
            // off, the stored ids are not applied to the device.
            val refused = if (!protectionOn) null else withContext(Dispatchers.IO) {
                try {
                    FrpProtectionFeature.applyPolicy(context, devicePolicyManager, admin, true)
                    null
                } catch (e: PolicyRefusedException) {
                    Log.w(TAG, "FRP ids not applied: ${e.message}")
                    e
                }
            }
            // savedIds is updated even when the device refused, since the ids are already stored.
            // enforcedIds is read again from the device in every case.
            _uiState.update {
                it.copy(
                    savedIds = ids,
                    protectionOn = protectionOn,
                    enforcedIds = FrpProtectionFeature.enforcedAccounts(devicePolicyManager, admin),
                )
            }
            // A refusal keeps the screen open with an error toast. Otherwise the toast says
            // whether the ids were applied or the protection is off, and the screen closes.
            if (refused != null) {
                toast(R.string.frp_settings_error_not_applied)
            } else {
                toast(if (protectionOn) R.string.frp_settings_saved_applied else R.string.frp_settings_saved_protection_off)
                _sideEffect.emit(FrpSettingsSideEffect.NavigateBack)
            }
        }
    }

    /**
     * The message is resolved with the application context when the effect is emitted.
     */
    private fun toast(@StringRes message: Int) {
        _sideEffect.tryEmit(FrpSettingsSideEffect.ShowToast(context.getString(message)))
    }

    private companion object {
        const val TAG = "FrpSettings"
    }
}
