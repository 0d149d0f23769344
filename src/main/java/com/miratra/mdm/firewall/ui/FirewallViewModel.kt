/*
 * Holds one FirewallUiState flow that the firewall screens collect. Four coroutines started at
 * construction fill it: the stored switch state with any running capture and the Always-On check,
 * repository snapshots handed to FirewallSnapshotCollector, connection history with the capture's
 * target grouping, and the app list loaded on the IO dispatcher. Screen actions either edit the
 * draft fields in state directly, or launch repository writes and report the result as a status
 * message. Turning the firewall on runs setFirewallEnabled, then an optional consent round trip
 * through vpnConsentRequest and onVpnConsentResult, then applyFirewallEnabled; firewallPending
 * blocks a second toggle meanwhile.
 */
package com.miratra.mdm.firewall.ui

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.Intent
import android.net.VpnService
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.miratra.mdm.MiraTraDeviceAdminReceiver
import com.miratra.mdm.data.repository.SettingsRepository
import com.miratra.mdm.features.api.PolicyRefusedException
import com.miratra.mdm.features.impl.BlockInternetVpnFeature
import com.miratra.mdm.firewall.data.ConnectionHistoryRepository
import com.miratra.mdm.firewall.data.FirewallCaptureNotification
import com.miratra.mdm.firewall.data.FirewallCaptureSessionStore
import com.miratra.mdm.firewall.data.FirewallPolicyRepository
import com.miratra.mdm.firewall.engine.RuleEvaluator
import com.miratra.mdm.firewall.model.ConnectionHistory
import com.miratra.mdm.firewall.model.FirewallPolicyMode
import com.miratra.mdm.firewall.model.FirewallProtocol
import com.miratra.mdm.firewall.model.FirewallRule
import com.miratra.mdm.firewall.model.FirewallRuleAction
import com.miratra.mdm.firewall.model.FirewallRuleType
import com.miratra.mdm.firewall.model.FirewallTrackCatalog
import com.miratra.mdm.network.NetworkGuardCoordinator
import com.miratra.mdm.services.BlockerVpnService
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Drives the firewall screens: the master switch (with VPN consent and the Always-On check), the
 * apps under the firewall and their modes, rules, the block-site wizard with its capture, and the
 * connection history.
 */
@HiltViewModel
class FirewallViewModel @Inject constructor(
    @ApplicationContext internal val context: Context,
    internal val repository: FirewallPolicyRepository,
    private val historyRepository: ConnectionHistoryRepository,
    internal val settingsRepository: SettingsRepository,
    private val captureSessionStore: FirewallCaptureSessionStore,
    internal val devicePolicyManager: DevicePolicyManager,
) : ViewModel() {

    /**
     * Internal so the helper collectors and appliers in this package, which receive this view
     * model, can reach it. Screens get only the read-only uiState.
     */
    internal val _uiState = MutableStateFlow(FirewallUiState())
    val uiState: StateFlow<FirewallUiState> = _uiState.asStateFlow()

    /**
     * One extra buffer slot lets emit return without waiting for the screen to collect. There is
     * no replay, so only collectors already subscribed see a request.
     */
    private val consentRequests = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    /** Emits when the screen must ask for VPN consent before the firewall can go on. */
    val vpnConsentRequest: Flow<Unit> = consentRequests.asSharedFlow()

    init {
        // Restores the stored switch state and any capture session still active, then checks the
        // Always-On slot.
        viewModelScope.launch {
            val enabled = settingsRepository.getFeatureState(BlockInternetVpnFeature.id)
            _uiState.update { it.copy(firewallEnabled = enabled, captureSession = captureSessionStore.active()) }
            refreshAlwaysOnVpnConflict()
        }
        viewModelScope.launch {
            val collector = FirewallSnapshotCollector(this@FirewallViewModel)
            // One collector is built for this coroutine and receives every repository snapshot in
            // turn.
            repository.snapshots.collect { collector.collect(it) }
        }
        viewModelScope.launch {
            val collector = ConnectionHistoryCollector(this@FirewallViewModel)
            val grouper = CapturedTargetsGrouper(this@FirewallViewModel)
            historyRepository.history.collect { history ->
                collector.collect(history)
                // The session is read from the current state on each emission, so starting or
                // stopping a capture changes the filter from the next history update on. Rows are
                // kept only for the captured package and only when seen at or after the start
                // time: with startedAt 1000, a row last seen at 1000 stays and one at 999 is
                // dropped. With no session the list is empty.
                val session = _uiState.value.captureSession
                grouper.group(
                    history.filter { session != null && it.packageName == session.packageName && it.lastSeenAt >= session.startedAt },
                )
            }
        }
        viewModelScope.launch {
            // The apps are loaded off the main thread. isAppsLoading starts true in the default
            // state and becomes false only here.
            val apps = withContext(Dispatchers.IO) { FirewallAppLoader(this@FirewallViewModel).load() }
            _uiState.update { it.copy(apps = apps, appsLoaded = true, isAppsLoading = false) }
        }
    }

    /** The package of another app's Always-On VPN, or null when the slot is free or ours. */
    suspend fun currentAlwaysOnVpnConflict(): String? = withContext(Dispatchers.IO) {
        // The device admin component is passed so the coordinator can tell this app's own
        // Always-On setting from another app's.
        NetworkGuardCoordinator.foreignAlwaysOnVpnPackage(
            context,
            devicePolicyManager,
            MiraTraDeviceAdminReceiver.getComponentName(context),
        )
    }

    /** Re-reads what may have changed while the screen was away: the Always-On VPN and the capture. */
    fun refresh() {
        viewModelScope.launch {
            _uiState.update { it.copy(captureSession = captureSessionStore.active()) }
            refreshAlwaysOnVpnConflict()
        }
    }

    private suspend fun refreshAlwaysOnVpnConflict() {
        // The label is loaded only when there is a conflict. Both fields go in one update, so a
        // label never sits beside a different package.
        val conflict = AlwaysOnVpnConflictReader(this).read()
        val label = conflict?.let { loadAppLabel(this, it) }
        _uiState.update { it.copy(alwaysOnVpnPackage = conflict, alwaysOnVpnLabel = label) }
    }

    /** Turning on needs a free Always-On slot and VPN consent; consent is asked through [vpnConsentRequest]. */
    fun setFirewallEnabled(enabled: Boolean) {
        // Repeated taps are ignored until firewallPending is cleared. It is cleared by an applied
        // change, a failure, a conflict, or refused consent.
        if (_uiState.value.firewallPending) return
        _uiState.update { it.copy(firewallPending = true) }
        // Turning off skips the Always-On and consent checks.
        if (!enabled) {
            applyFirewallEnabled(false)
            return
        }
        viewModelScope.launch {
            // The slot is read again right before enabling, instead of trusting the value loaded
            // earlier.
            refreshAlwaysOnVpnConflict()
            if (_uiState.value.alwaysOnVpnPackage != null) {
                _uiState.update {
                    it.copy(firewallPending = false, statusMessage = "VPN אחר מוגדר כ-Always-On; יש להסיר אותו לפני הפעלת חומת האש.")
                }
                return@launch
            }
            // prepare returns an Intent while consent is still needed and null once it has been
            // given. In the first case firewallPending stays true until onVpnConsentResult runs.
            if (VpnService.prepare(context) != null) {
                consentRequests.emit(Unit)
                return@launch
            }
            applyFirewallEnabled(true)
        }
    }

    /**
     * A grant goes straight to applying without checking the Always-On slot again.
     */
    fun onVpnConsentResult(granted: Boolean) {
        if (granted) {
            applyFirewallEnabled(true)
        } else {
            _uiState.update { it.copy(firewallPending = false, statusMessage = "לא ניתנה הרשאת VPN; חומת האש לא הופעלה.") }
        }
    }

    private fun applyFirewallEnabled(enabled: Boolean) {
        viewModelScope.launch {
            // The policy change runs on IO before the stored feature state is written. If either
            // step throws, the rest is skipped and the failure branch below runs.
            val result = runCatching {
                withContext(Dispatchers.IO) { FirewallEnabledApplier(this@FirewallViewModel, enabled).apply() }
                settingsRepository.setFeatureState(BlockInternetVpnFeature.id, enabled)
            }
            // Success records the new switch state. Failure leaves firewallEnabled unchanged and
            // shows a reason: the string resource of a PolicyRefusedException, otherwise the
            // error's own message.
            _uiState.update { state ->
                result.fold(
                    onSuccess = {
                        state.copy(
                            firewallEnabled = enabled,
                            firewallPending = false,
                            statusMessage = if (enabled) "חומת האש פעילה." else "חומת האש כובתה.",
                        )
                    },
                    onFailure = { error ->
                        val reason = (error as? PolicyRefusedException)?.let { context.getString(it.messageRes) } ?: error.message
                        state.copy(firewallPending = false, statusMessage = "לא ניתן לשנות את מצב חומת האש: $reason")
                    },
                )
            }
        }
    }

    fun clearMessage() {
        _uiState.update { it.copy(statusMessage = null) }
    }

    fun setSearch(query: String) {
        _uiState.update { it.copy(search = query) }
    }

    fun setSelected(packageName: String, selected: Boolean) {
        // Every draft edit sets hasDraftChanges. Nothing reaches the repository until save.
        _uiState.update { it.copy(draftSelectedPackages = it.draftSelectedPackages.with(packageName, selected), hasDraftChanges = true) }
    }

    fun setMode(packageName: String, mode: FirewallPolicyMode) {
        // Adds or replaces the package's mode. No method here removes an entry.
        _uiState.update { it.copy(policyModeMap = it.policyModeMap + (packageName to mode), hasDraftChanges = true) }
    }

    fun setBlockQuic(packageName: String, blocked: Boolean) {
        _uiState.update { it.copy(draftBlockQuicPackages = it.draftBlockQuicPackages.with(packageName, blocked), hasDraftChanges = true) }
    }

    fun setBlockDot(packageName: String, blocked: Boolean) {
        _uiState.update { it.copy(draftBlockDotPackages = it.draftBlockDotPackages.with(packageName, blocked), hasDraftChanges = true) }
    }

    /**
     * For example, {a}.with(b, true) gives {a, b} and {a, b}.with(b, false) gives {a}. Adding a
     * package already present or removing one that is absent leaves the set as it was.
     */
    private fun Set<String>.with(packageName: String, present: Boolean) = if (present) this + packageName else this - packageName

    /** Stores the draft selection, modes and transport blocks, and brings the tunnel in line. */
    fun save() {
        // saving keeps a second save out while one runs. Here it is cleared only on failure.
        if (_uiState.value.saving) return
        _uiState.update { it.copy(saving = true) }
        viewModelScope.launch {
            // persistSelection receives the state as read when the coroutine starts.
            runCatching { persistSelection(_uiState.value) }.onFailure { error ->
                _uiState.update { it.copy(saving = false, statusMessage = "השמירה נכשלה: ${error.message}") }
            }
        }
    }

    /**
     * Adds a rule for [packageName] about [value] (a domain and its subdomains), on [port] when
     * given, else on every port.
     */
    fun addRule(packageName: String, value: String, port: Int?, action: FirewallRuleAction) {
        // Any exception from normalizeDomain becomes null and is reported as invalid input. A null
        // port means every port, while 0 or 70000 is rejected.
        val domain = runCatching { RuleEvaluator.normalizeDomain(value) }.getOrNull()
        if (domain == null || (port != null && port !in 1..65_535)) {
            _uiState.update { it.copy(statusMessage = "יש להזין יעד ופורט תקינים.") }
            return
        }
        viewModelScope.launch {
            // The status message is set only after the repository write returns.
            repository.addRule(userRule(packageName, domain, action, port))
            _uiState.update { it.copy(statusMessage = "הכלל נוסף.") }
        }
    }

    fun deleteRule(id: Long) {
        viewModelScope.launch {
            repository.deleteRule(id)
            _uiState.update { it.copy(statusMessage = "הכלל נמחק.") }
        }
    }

    /** The block-site wizard's end: blocks each of [sites] inside the one app. */
    fun blockSites(packageName: String, sites: List<String>) {
        // Entries that fail to normalize are dropped without notice, and entries that normalize to
        // the same domain are merged. An error shows only when none is left: three entries where
        // one fails and two normalize alike give one rule.
        val domains = sites.mapNotNull { runCatching { RuleEvaluator.normalizeDomain(it) }.getOrNull() }.distinct()
        if (domains.isEmpty()) {
            _uiState.update { it.copy(statusMessage = "יש להזין שם אתר.") }
            return
        }
        viewModelScope.launch {
            // One rule per domain, written in sequence. The message follows all the writes.
            domains.forEach { repository.addRule(userRule(packageName, it, FirewallRuleAction.BLOCK, null)) }
            _uiState.update { it.copy(statusMessage = "האתר נחסם באפליקציה.") }
        }
    }

    /** Blocks the destination of a history row for its app. */
    fun quickBlock(history: ConnectionHistory) {
        viewModelScope.launch {
            // The row's normalizedDestination is used as is, without the check that addRule
            // applies.
            repository.addRule(userRule(history.packageName, history.normalizedDestination, FirewallRuleAction.BLOCK, null))
            _uiState.update { it.copy(statusMessage = "${history.normalizedDestination} נחסם.") }
        }
    }

    /** Limits [packageName] to the sites of the Track [trackId] (ALLOWLIST with the Track's allow rules). */
    fun applyTrack(packageName: String, trackId: String) {
        // An id the catalog doesn't know returns with no message.
        val track = FirewallTrackCatalog.byId(trackId) ?: return
        viewModelScope.launch {
            // A leading "*." is stripped before normalizing, because DOMAIN_SUFFIX rules already
            // cover subdomains, so "*.example.org" and "example.org" give the same value. The
            // source is then set to the Track's own source, which marks these rules apart from
            // plain user rules.
            repository.replaceTrackRules(
                packageName,
                track.domains.map { domain ->
                    userRule(packageName, RuleEvaluator.normalizeDomain(domain.removePrefix("*.")), FirewallRuleAction.ALLOW, null)
                        .copy(source = FirewallTrackCatalog.ruleSource(track.id))
                },
            )
            _uiState.update { it.copy(statusMessage = "${track.name} הוחל.") }
        }
    }

    fun removeTrack(packageName: String) {
        viewModelScope.launch {
            repository.clearTrackRules(packageName)
            _uiState.update { it.copy(statusMessage = "המסלול הוסר מהאפליקציה.") }
        }
    }

    /** Starts learning which sites [packageName] reaches: the tunnel routes it and keeps its history. */
    fun startCapture(packageName: String) {
        // The session starts now, and the history filter keeps only rows seen from this moment on.
        // Earlier targets are cleared so the list starts empty.
        val session = captureSessionStore.start(packageName, System.currentTimeMillis())
        _uiState.update { it.copy(captureSession = session, historyTargets = emptyList()) }
        // The notification names the app by its label, or by its package name when no label is
        // found.
        FirewallCaptureNotification.show(context, loadAppLabel(this, packageName) ?: packageName)
        rebuildTunnel()
    }

    fun stopCapture() {
        captureSessionStore.clear()
        FirewallCaptureNotification.cancel(context)
        // With no session in state, the history filter yields an empty target list on later
        // updates.
        _uiState.update { it.copy(captureSession = null, historyTargets = emptyList()) }
        rebuildTunnel()
    }

    fun setHistorySearch(query: String) {
        _uiState.update { it.copy(historySearch = query) }
    }

    fun setHistoryDecisionFilter(filter: HistoryDecisionFilter) {
        _uiState.update { it.copy(historyDecisionFilter = filter) }
    }

    fun clearHistory() {
        viewModelScope.launch {
            historyRepository.clear()
            _uiState.update { it.copy(statusMessage = "היסטוריית היעדים נמחקה.") }
        }
    }

    /** A capture changes which apps the tunnel routes; only a running firewall has a tunnel to change. */
    private fun rebuildTunnel() {
        // There is nothing to rebuild when the firewall is off or VPN consent is missing, which
        // prepare signals by returning an Intent.
        if (!_uiState.value.firewallEnabled || VpnService.prepare(context) != null) return
        ContextCompat.startForegroundService(
            context,
            Intent(context, BlockerVpnService::class.java).setAction(BlockerVpnService.ACTION_REBUILD_INTERFACE),
        )
    }

    private fun userRule(packageName: String, value: String, action: FirewallRuleAction, port: Int?): FirewallRule {
        // One timestamp fills both the created and updated times. portStart and portEnd both take
        // port, so a rule covers a single port, or has no port bound when port is null.
        val now = System.currentTimeMillis()
        return FirewallRule(
            packageName = packageName,
            ruleType = FirewallRuleType.DOMAIN_SUFFIX,
            action = action,
            value = value,
            protocol = FirewallProtocol.ANY,
            portStart = port,
            portEnd = port,
            priority = USER_RULE_PRIORITY,
            source = USER_RULE_SOURCE,
            createdAtEpochMs = now,
            updatedAtEpochMs = now,
        )
    }

    /**
     * Every rule built by userRule takes this source and priority. applyTrack then swaps the
     * source for the Track's own.
     */
    private companion object {
        const val USER_RULE_SOURCE = "USER"
        const val USER_RULE_PRIORITY = 100
    }
}
