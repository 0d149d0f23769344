package com.miratra.mdm.firewall.ui

import com.miratra.mdm.firewall.data.FirewallCaptureSessionStore
import com.miratra.mdm.firewall.model.ConnectionHistory
import com.miratra.mdm.firewall.model.FirewallPolicyMode
import com.miratra.mdm.firewall.model.FirewallRule

/**
 * The firewall screens' state. The draft selection, modes and transport blocks are what the
 * screen edits; [savedSelectedPackages] is what the repository holds until the draft is saved.
 */
data class FirewallUiState(
    val firewallEnabled: Boolean = false,
    /** An on/off change (or its VPN consent) is under way. */
    val firewallPending: Boolean = false,
    /** Another app's Always-On VPN, which keeps the firewall from taking the slot. */
    val alwaysOnVpnPackage: String? = null,
    val alwaysOnVpnLabel: String? = null,
    val apps: List<FirewallAppItem> = emptyList(),
    val appsLoaded: Boolean = false,
    val isAppsLoading: Boolean = true,
    val isRulesLoaded: Boolean = false,
    val search: String = "",
    val draftSelectedPackages: Set<String> = emptySet(),
    val savedSelectedPackages: Set<String> = emptySet(),
    val policyModeMap: Map<String, FirewallPolicyMode> = emptyMap(),
    val draftBlockQuicPackages: Set<String> = emptySet(),
    val draftBlockDotPackages: Set<String> = emptySet(),
    val hasDraftChanges: Boolean = false,
    val saving: Boolean = false,
    val rules: List<FirewallRule> = emptyList(),
    /** Package name to the id of the Track whose rules it carries. */
    val packageTrackMap: Map<String, String> = emptyMap(),
    val connectionHistory: List<ConnectionHistory> = emptyList(),
    val historySearch: String = "",
    val historyDecisionFilter: HistoryDecisionFilter = HistoryDecisionFilter.ALL,
    /** The sites the captured app reached since its capture began, busiest first. */
    val historyTargets: List<ConnectionHistory> = emptyList(),
    val captureSession: FirewallCaptureSessionStore.Session? = null,
    val statusMessage: String? = null,
)
