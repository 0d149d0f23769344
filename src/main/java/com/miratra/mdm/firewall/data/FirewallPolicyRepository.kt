package com.miratra.mdm.firewall.data

import com.miratra.mdm.firewall.engine.FirewallRuleSnapshot
import com.miratra.mdm.firewall.model.FirewallPolicyMode
import com.miratra.mdm.firewall.model.FirewallRule
import kotlinx.coroutines.flow.Flow

/**
 * The firewall's saved app policies and rules. Rules are grouped by their source: a Track
 * ("TRACK:<id>", written for a route's site limit) or a managed source such as "MEDIA:whatsapp".
 */
interface FirewallPolicyRepository {

    /** The current snapshot, then a new one after every change. */
    val snapshots: Flow<FirewallRuleSnapshot>

    suspend fun loadSnapshot(): FirewallRuleSnapshot

    /** Keeps a policy for exactly [packageNames]; a package without one starts as MONITOR_ONLY. */
    suspend fun replaceSelectedPackages(packageNames: Set<String>)

    suspend fun updatePolicyMode(packageName: String, mode: FirewallPolicyMode)

    suspend fun updateTransportOptions(packageName: String, blockQuic: Boolean, blockDot: Boolean)

    /**
     * Replaces the app's rules from [source] with [rules]. The app's policy is saved [enabled],
     * with QUIC blocked so its connections can't bypass the rules, and in an enforcing mode.
     */
    suspend fun replaceManagedRules(packageName: String, source: String, rules: List<FirewallRule>, enabled: Boolean)

    suspend fun countManagedRules(packageName: String, source: String): Int

    /** Drops the app's rules from [source] and gives its policy back [restoreBlockQuic]. */
    suspend fun clearManagedRules(packageName: String, source: String, restoreBlockQuic: Boolean)

    /** Adds one rule of the app and keeps the app under an enforcing mode, so the rule is applied. */
    suspend fun addRule(rule: FirewallRule)

    suspend fun deleteRule(id: Long)

    /** Replaces the app's Track rules with [rules] and limits the app to them (ALLOWLIST). */
    suspend fun replaceTrackRules(packageName: String, rules: List<FirewallRule>)

    /** Drops the app's Track rules; an ALLOWLIST app left without rules goes back to MONITOR_ONLY. */
    suspend fun clearTrackRules(packageName: String)
}
