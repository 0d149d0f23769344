/*
 * Backs the secure DNS settings screen with one UI state flow that changes only through update
 * calls. Repository and device policy work runs on the IO dispatcher inside viewModelScope, and
 * each result is folded back into that state. Saving a hostname re-applies the policy when the
 * filter is on. Applying the policy always ends with refresh, so the toggle shows what the policy
 * check reports, not what was asked for. Turning the filter on is refused while the site filter
 * flag is set.
 */
package com.miratra.mdm.ui.screens.securedns

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.os.Build
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.miratra.mdm.R
import com.miratra.mdm.MiraTraDeviceAdminReceiver
import com.miratra.mdm.data.repository.SettingsRepository
import com.miratra.mdm.dns.SecureDnsRepository
import com.miratra.mdm.features.api.PolicyRefusedException
import com.miratra.mdm.features.impl.DnsAdBlockFeature
import com.miratra.mdm.features.impl.SecureDnsFeature
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

@HiltViewModel
class SecureDnsViewModel
@Inject
constructor(
  @ApplicationContext private val context: Context,
  private val repository: SecureDnsRepository,
  private val settingsRepository: SettingsRepository,
  private val devicePolicyManager: DevicePolicyManager,
) : ViewModel() {

  // Written only by this class; the screen observes it through uiState.
  private val _uiState = MutableStateFlow(SecureDnsUiState())

  /** Public immutable state. */
  val uiState: StateFlow<SecureDnsUiState> = _uiState.asStateFlow()

  init {
    // Runs after _uiState is set, because property initializers and init blocks run in declaration
    // order, so the first reads start as soon as the view model exists.
    refresh()
  }

  // Recomputed on every access from the application context; nothing is cached.
  private val admin: ComponentName
    get() = MiraTraDeviceAdminReceiver.getComponentName(context)

  /**
   * Reload the saved hostname + policy state. Called on init and after every apply.
   */
  fun refresh() {
    // The three reads run one after another, not in parallel, and the state is written once, after
    // all of them finish.
    viewModelScope.launch {
      val saved = withContext(Dispatchers.IO) { repository.getHostname() }
      val active = withContext(Dispatchers.IO) { isActive() }
      val siteFilter = withContext(Dispatchers.IO) {
        settingsRepository.getFeatureState(DnsAdBlockFeature.id)
      }
      // loading stays true until the first reads finish; it is never set back to true.
      _uiState.update { current ->
        current.copy(
          // Don't clobber a hostname the admin is mid-edit on.
          hostnameInput = current.hostnameInput.ifBlank { saved.orEmpty() },
          storedHostname = saved,
          enabled = active,
          siteFilterEnabled = siteFilter,
          isSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q,
          isDeviceOwner = devicePolicyManager.isDeviceOwnerApp(context.packageName),
          loading = false,
        )
      }
    }
  }

  /** Update the draft hostname field as the admin types. */
  fun setHostnameInput(value: String) {
    _uiState.update { it.copy(hostnameInput = value) }
  }

  /** Validate & persist the drafted hostname. */
  fun saveHostname() {
    // The draft is read before launching, so text typed while the save runs is not what gets
    // saved.
    val draft = _uiState.value.hostnameInput
    viewModelScope.launch {
      val outcome = withContext(Dispatchers.IO) { repository.save(draft) }
      // save returns a Result, and these handlers run back on the view model's main dispatcher
      // after the IO work.
      outcome
        .onSuccess { saved ->
          _uiState.update {
            it.copy(
              storedHostname = saved,
              hostnameInput = saved,
              message = context.getString(R.string.secure_dns_message_saved, saved),
            )
          }
          // If the filter is already on, re-apply so the new hostname takes effect immediately.
          if (_uiState.value.enabled) applyPolicy(enabled = true)
        }
        .onFailure { thrown ->
          val rejection = (thrown as? SecureDnsRepository.InvalidHostnameException)?.rejection
          // Any failure that is not an InvalidHostnameException gives a null rejection, which
          // messageFor turns into the malformed message.
          _uiState.update {
            it.copy(message = context.getString(messageFor(rejection)))
          }
        }
    }
  }

  /** Toggle the filter. */
  fun setEnabled(enabled: Boolean) {
    // Refuse to turn the filter on while the site filter is enabled.
    if (enabled && _uiState.value.siteFilterEnabled) {
      // Only a message is set here; enabled stays as it was and no policy call is made.
      _uiState.update {
        it.copy(
          message = context.getString(R.string.secure_dns_error_site_filter_active),
        )
      }
      return
    }
    applyPolicy(enabled = enabled)
  }

  private fun applyPolicy(enabled: Boolean) {
    viewModelScope.launch {
      _uiState.update { it.copy(isBusy = true) }
      val outcome = withContext(Dispatchers.IO) {
        // Because both calls share one runCatching, the feature state is stored only if
        // applyPolicy returns without throwing.
        runCatching {
          SecureDnsFeature.applyPolicy(context, devicePolicyManager, admin, enabled)
          settingsRepository.setFeatureState(SecureDnsFeature.id, enabled)
        }
      }
      val thrown = outcome.exceptionOrNull()
      val refusal = thrown as? PolicyRefusedException
      val messageRes = refusal?.messageRes
      // Branch order matters: a refusal's own message comes first, any other failure gets the
      // generic rejected text, and only success reports enabled or disabled. A
      // PolicyRefusedException with a null messageRes falls to the second branch.
      val text = when {
        messageRes != null -> context.getString(messageRes)
        thrown != null -> context.getString(R.string.secure_dns_error_rejected)
        enabled -> context.getString(R.string.secure_dns_message_enabled)
        else -> context.getString(R.string.secure_dns_message_disabled)
      }
      // isBusy is cleared here because refresh never touches it.
      _uiState.update { it.copy(isBusy = false, message = text) }
      // Reflect whatever the OS now holds and re-read the site-filter flag.
      refresh()
    }
  }

  /** Clear a transient snackbar message. */
  fun clearMessage() {
    _uiState.update { it.copy(message = null) }
  }

  // Called from refresh on the IO dispatcher.
  private fun isActive(): Boolean =
    SecureDnsFeature.isPolicyActive(context, devicePolicyManager, admin)

  // A null rejection, or one not listed here, falls to the malformed message.
  private fun messageFor(rejection: SecureDnsRepository.Rejection?): Int =
    when (rejection) {
      SecureDnsRepository.Rejection.EMPTY -> R.string.secure_dns_error_empty
      SecureDnsRepository.Rejection.NOT_A_URL -> R.string.secure_dns_error_not_a_url
      SecureDnsRepository.Rejection.NOT_AN_ADDRESS -> R.string.secure_dns_error_not_an_address
      else -> R.string.secure_dns_error_malformed
    }
}
