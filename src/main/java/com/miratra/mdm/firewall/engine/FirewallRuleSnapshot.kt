package com.miratra.mdm.firewall.engine

import com.miratra.mdm.firewall.model.FirewallAppPolicy
import com.miratra.mdm.firewall.model.FirewallPolicyMode
import com.miratra.mdm.firewall.model.FirewallRule

/**
 * Snapshot of firewall policies and rules.
 *
 * - [policies] — all known firewall policies
 * - [rulesByPackage] — all rules grouped by package
 * - [selectedPackages] — packages that have an enabled policy whose mode is not DISABLED
 * - [enforcementActive] — at least one enabled policy in enforcing mode
 */
data class FirewallRuleSnapshot(
    val policies: Map<String, FirewallAppPolicy> = emptyMap(),
    val rulesByPackage: Map<String, List<FirewallRule>> = emptyMap(),
) {
    /**
     * Lazy values are not constructor properties, so they are excluded from equals/hashCode and
     * recomputed after copy. PUBLICATION may run this pure initializer more than once
     * concurrently, keeping one result.
     */
    val selectedPackages: Set<String> by lazy(LazyThreadSafetyMode.PUBLICATION) {
        policies.values.asSequence()
            .filter { it.enabled && it.policyMode != FirewallPolicyMode.DISABLED }
            .map { it.packageName }
            .toSet()
    }

    /**
     * Narrower than selectedPackages: an enabled policy in any mode outside ENFORCING_MODES is
     * selected but does not count here.
     */
    val enforcementActive: Boolean by lazy(LazyThreadSafetyMode.PUBLICATION) {
        policies.values.any { it.enabled && it.policyMode in ENFORCING_MODES }
    }

    private companion object {
        val ENFORCING_MODES = setOf(
            FirewallPolicyMode.BLOCK_ALL,
            FirewallPolicyMode.BLOCKLIST,
            FirewallPolicyMode.ALLOWLIST
        )
    }
}
