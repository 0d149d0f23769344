/*
 * Drives the website block screen by merging the repository's block-list state with the DNS
 * filter's on/off and VPN-conflict status into one SiteBlockUiState flow. A collector started in
 * init rebuilds the category rows on every repository emission, while refreshFilterState
 * separately reads the stored feature state and any foreign always-on VPN. User actions run
 * repository or policy calls on the IO dispatcher, then set a message string that stays until
 * clearMessage nulls it. Enabling the filter may first go through vpnConsentRequest and
 * onVpnConsentResult, guarded by consentPending, before applyFilter changes device policy.
 */
package com.miratra.mdm.ui.screens.siteblock

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.net.VpnService
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.miratra.mdm.R
import com.miratra.mdm.MiraTraDeviceAdminReceiver
import com.miratra.mdm.data.repository.SettingsRepository
import com.miratra.mdm.dns.BlocklistSource
import com.miratra.mdm.dns.WebsiteBlockRepository
import com.miratra.mdm.dns.WebsiteBlocklistCatalog
import com.miratra.mdm.dns.background.DnsBlocklistRefreshScheduler
import com.miratra.mdm.features.impl.DnsAdBlockFeature
import com.miratra.mdm.network.NetworkGuardCoordinator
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
 * ViewModel behind the website block screen. Snackbar messages are resolved
 * here to the string the UI will render.
 */
@HiltViewModel
class SiteBlockViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val repository: WebsiteBlockRepository,
    private val settingsRepository: SettingsRepository,
    private val devicePolicyManager: DevicePolicyManager,
) : ViewModel() {

    /**
     * All writes go through update, so coroutines finishing in any order copy from the latest
     * state and only replace their own fields.
     */
    private val _uiState = MutableStateFlow(SiteBlockUiState())
    val uiState: StateFlow<SiteBlockUiState> = _uiState.asStateFlow()

    /** One-shot request for the UI layer to launch VpnService.prepare()'s intent. */
    private val _vpnConsentRequest = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    /**
     * With one buffer slot, tryEmit from the non-suspending setFilterEnabled succeeds while a
     * collector is still busy; with no collector at all the request is dropped, since replay is
     * zero.
     */
    val vpnConsentRequest: SharedFlow<Unit> = _vpnConsentRequest.asSharedFlow()

    /** Set only while a consent grant we initiated is awaited — see setFilterEnabled. */
    private var consentPending = false

    /**
     * The repository collector and the filter-state read are separate coroutines, so categories
     * and filterEnabled may arrive in either order without clobbering each other.
     */
    init {
        viewModelScope.launch {
            repository.state.collect { s ->
                _uiState.update { current ->
                    current.copy(
                        categories = WebsiteBlocklistCatalog.categories.map { category ->
                            val count = s.categoryEntryCounts[category.id] ?: 0
                            // A category missing from categoryEntryCounts gets count 0; a
                            // non-remote category is treated as loaded even at 0 entries.
                            SiteBlockCategoryItem(
                                category,
                                category.id in s.enabledCategoryIds,
                                count,
                                // A remote category only counts as loaded once it has entries.
                                category.source !is BlocklistSource.Remote || count > 0,
                            )
                        },
                        customDomains = s.customDomains,
                        allowedDomains = s.allowedDomains,
                        lastRefreshMillis = s.lastRefreshMillis,
                        isRefreshing = s.isRefreshing,
                        loading = false,
                    )
                }
            }
        }
        // applyFilter calls this again after every change, so filterEnabled tracks what was stored
        // rather than what was requested.
        refreshFilterState()
    }

    /** Re-reads whether the filter is enabled and whether a foreign always-on VPN conflicts with it. */
    fun refreshFilterState() {
        viewModelScope.launch {
            val enabled = withContext(Dispatchers.IO) {
                settingsRepository.getFeatureState(DnsAdBlockFeature.id)
            }
            // A null result clears both package and label, so a conflicting VPN that has gone away
            // drops out of the state on the next refresh.
            val conflict = withContext(Dispatchers.IO) { conflictingVpn() }
            _uiState.update {
                it.copy(
                    filterEnabled = enabled,
                    conflictingVpnPackage = conflict?.first,
                    conflictingVpnLabel = conflict?.second,
                )
            }
        }
    }

    fun setCategoryEnabled(categoryId: String, enabled: Boolean) {
        viewModelScope.launch {
            // The write finishes before the checks below, so hasAnySource already sees the new
            // selection.
            withContext(Dispatchers.IO) { repository.setCategoryEnabled(categoryId, enabled) }
            // Schedule a download for a newly enabled remote category.
            if (enabled && WebsiteBlocklistCatalog.byId(categoryId)?.source is BlocklistSource.Remote) {
                // Only enabling schedules work; disabling a remote category schedules nothing
                // here.
                DnsBlocklistRefreshScheduler.schedule(context)
            }
            // The filter is on but no source is left to block with.
            if (!repository.hasAnySource() && _uiState.value.filterEnabled) {
                _uiState.update {
                    it.copy(message = context.getString(R.string.site_block_message_last_source_removed))
                }
                // Returning here means at most one message per toggle: switching off
                // ads_and_trackers when it was the last source shows only the last-source message.
                return@launch
            }
            // The ads and trackers category was switched off while the filter is on.
            if (categoryId == "ads_and_trackers" &&
                !enabled &&
                _uiState.value.filterEnabled
            ) {
                _uiState.update {
                    it.copy(message = context.getString(R.string.site_block_message_ads_list_off))
                }
            }
        }
    }

    fun addCustomDomain(input: String) {
        viewModelScope.launch {
            // On success the repository's returned value is put into the confirmation; on failure
            // the exception's own message is shown, or the generic invalid-domain string if it has
            // none.
            val result = withContext(Dispatchers.IO) { repository.addCustomDomain(input) }
            val added = result.getOrNull()
            val failure = result.exceptionOrNull()
            _uiState.update {
                it.copy(
                    message = when {
                        failure == null -> context.getString(
                            R.string.site_block_message_domain_added, added
                        )
                        else -> failure.message
                            ?: context.getString(R.string.site_block_error_invalid_domain)
                    },
                )
            }
        }
    }

    fun removeCustomDomain(domain: String) {
        viewModelScope.launch {
            // No message on removal; the updated list reaches the UI through the repository state
            // collector in init.
            withContext(Dispatchers.IO) { repository.removeCustomDomain(domain) }
        }
    }

    fun addAllowedDomain(input: String) {
        viewModelScope.launch {
            // Same result handling as addCustomDomain, with the allowed-list confirmation string.
            val result = withContext(Dispatchers.IO) { repository.addAllowedDomain(input) }
            val added = result.getOrNull()
            val failure = result.exceptionOrNull()
            _uiState.update {
                it.copy(
                    message = when {
                        failure == null -> context.getString(
                            R.string.site_block_message_allowed_added, added
                        )
                        else -> failure.message
                            ?: context.getString(R.string.site_block_error_invalid_domain)
                    },
                )
            }
        }
    }

    fun removeAllowedDomain(domain: String) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) { repository.removeAllowedDomain(domain) }
        }
    }

    /**
     * Turning the filter on goes through the Android VPN consent prompt
     * (VpnService.prepare() != null) before anything is applied; turning it off
     * is applied directly.
     */
    fun setFilterEnabled(enabled: Boolean) {
        // VpnService.prepare returns null once consent is already held, so only a missing consent
        // triggers the prompt; disabling never prompts.
        if (enabled && VpnService.prepare(context) != null) {
            consentPending = true
            // The tryEmit result is ignored, so consentPending stays true even if the request was
            // dropped.
            _vpnConsentRequest.tryEmit(Unit)
            return
        }
        applyFilter(enabled)
    }

    fun onVpnConsentResult(granted: Boolean) {
        // Only a result for a prompt this ViewModel initiated may turn the filter on.
        if (!consentPending) return
        // Cleared before acting, so a repeated result cannot apply the filter twice.
        consentPending = false
        if (granted) {
            applyFilter(true)
        } else {
            // A denial changes neither policy nor stored state; it only sets the message.
            _uiState.update {
                it.copy(message = context.getString(R.string.settings_error_vpn_permission_required))
            }
        }
    }

    private fun applyFilter(enabled: Boolean) {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                runCatching {
                    // Policy is applied before the state is persisted; if applyPolicy throws,
                    // setFeatureState is skipped and runCatching turns the exception into a failed
                    // result.
                    DnsAdBlockFeature.applyPolicy(
                        context,
                        devicePolicyManager,
                        MiraTraDeviceAdminReceiver.getComponentName(context),
                        enabled,
                    )
                    settingsRepository.setFeatureState(DnsAdBlockFeature.id, enabled)
                }
            }
            // A failure message from the exception wins; otherwise the generic enable-failed
            // string is used, including when disabling fails.
            result.exceptionOrNull()?.let { failure ->
                _uiState.update {
                    it.copy(
                        message = failure.message
                            ?: context.getString(R.string.site_block_error_enable_failed),
                    )
                }
            }
            // Runs after success and failure alike, so the toggle snaps back to the stored value
            // when applying failed.
            refreshFilterState()
        }
    }

    fun refreshLists() {
        viewModelScope.launch {
            // Each of the three outcomes maps to exactly one message string.
            val outcome = withContext(Dispatchers.IO) { repository.refresh() }
            _uiState.update {
                it.copy(
                    message = when (outcome) {
                        WebsiteBlockRepository.RefreshOutcome.UPDATED ->
                            context.getString(R.string.site_block_message_lists_updated)
                        WebsiteBlockRepository.RefreshOutcome.CURRENT ->
                            context.getString(R.string.site_block_message_lists_current)
                        WebsiteBlockRepository.RefreshOutcome.RETRY ->
                            context.getString(R.string.site_block_message_lists_retry)
                    },
                )
            }
        }
    }

    fun clearMessage() = _uiState.update { it.copy(message = null) }

    /** Package name and display label of a foreign always-on VPN, if any. */
    private fun conflictingVpn(): Pair<String, String>? {
        // Returns early when no foreign always-on VPN is found, so the package manager is queried
        // only for a real package name.
        val pkg = NetworkGuardCoordinator.foreignAlwaysOnVpnPackage(
            context, devicePolicyManager, MiraTraDeviceAdminReceiver.getComponentName(context)
        ) ?: return null
        // If the package lookup or label load throws, the label falls back to the package name, so
        // a conflict always has a non-null label.
        val label = runCatching {
            val info = context.packageManager.getApplicationInfo(pkg, 0)
            context.packageManager.getApplicationLabel(info).toString()
        }.getOrDefault(pkg)
        return pkg to label
    }
}
