package com.miratra.mdm.firewall.engine

import com.miratra.mdm.firewall.model.FirewallAppPolicy
import com.miratra.mdm.firewall.model.FirewallPolicyMode
import com.miratra.mdm.firewall.model.FirewallProtocol
import com.miratra.mdm.firewall.model.FirewallRule
import com.miratra.mdm.firewall.model.FirewallRuleAction
import com.miratra.mdm.firewall.model.FirewallRuleType
import java.util.Locale

/** The firewall's domain rules. */
object RuleEvaluator {
    /** Ordered by strictness, so the strictest of several decisions is the greatest. */
    enum class Verdict { ALLOWED, MONITORED, BLOCKED }

    /** A [verdict] and why it was reached; both are kept in the connection history. */
    data class Decision(val verdict: Verdict, val reason: String)

    const val REASON_NO_POLICY = "NO_POLICY"

    const val REASON_MONITOR_ONLY = "MONITOR_ONLY"

    const val REASON_BLOCK_ALL = "BLOCK_ALL"

    const val REASON_BLOCK_QUIC = "BLOCK_QUIC"

    const val REASON_BLOCK_DOT = "BLOCK_DOT"

    const val REASON_NO_MATCHING_RULE = "NO_MATCHING_RULE"

    /** An allowlist app reached a destination no allow rule names. */
    const val REASON_NOT_IN_ALLOWLIST = "NOT_IN_ALLOWLIST"

    /** Trims, lowercases and drops trailing dots, so `Example.COM.` and `example.com` match; an empty name is rejected. */
    fun normalizeDomain(domain: String): String {
        val normalized = domain.trim().lowercase(Locale.ROOT).trimEnd('.')
        require(normalized.isNotEmpty()) { "Empty domain" }
        return normalized
    }

    /**
     * Decides [flow] for one app under its [policy] and [rules]. QUIC and DNS-over-TLS blocks come
     * first; then the matching rule with the highest priority decides, a block winning a tie. The
     * flow's `blockOnlyDomains` can match block rules only, so a name shared by an address never
     * opens an allowlist.
     */
    fun evaluate(flow: FirewallFlow, policy: FirewallAppPolicy?, rules: List<FirewallRule>): Decision {
        if (policy == null || !policy.enabled) return Decision(Verdict.ALLOWED, REASON_NO_POLICY)
        when (policy.policyMode) {
            FirewallPolicyMode.DISABLED -> return Decision(Verdict.ALLOWED, REASON_NO_POLICY)
            FirewallPolicyMode.MONITOR_ONLY -> return Decision(Verdict.MONITORED, REASON_MONITOR_ONLY)
            FirewallPolicyMode.BLOCK_ALL -> return Decision(Verdict.BLOCKED, REASON_BLOCK_ALL)
            FirewallPolicyMode.BLOCKLIST, FirewallPolicyMode.ALLOWLIST -> Unit
        }
        if (policy.blockQuic && flow.protocol == FirewallProtocol.UDP && flow.destinationPort == QUIC_PORT) {
            return Decision(Verdict.BLOCKED, REASON_BLOCK_QUIC)
        }
        if (policy.blockDot && flow.protocol == FirewallProtocol.TCP && flow.destinationPort == DOT_PORT) {
            return Decision(Verdict.BLOCKED, REASON_BLOCK_DOT)
        }
        val names = flow.domains.mapNotNull(::normalizedOrNull)
        val blockOnlyNames = flow.blockOnlyDomains.mapNotNull(::normalizedOrNull)
        val match = rules.asSequence()
            .filter { it.enabled && appliesTo(it, flow) }
            .filter { rule ->
                val candidates = if (rule.action == FirewallRuleAction.BLOCK) names + blockOnlyNames else names
                candidates.any { matches(rule, it) }
            }
            .sortedWith(compareByDescending<FirewallRule> { it.priority }.thenBy { it.action != FirewallRuleAction.BLOCK })
            .firstOrNull()
        return when {
            match?.action == FirewallRuleAction.BLOCK -> Decision(Verdict.BLOCKED, "RULE:${match.value}")
            match != null -> Decision(Verdict.ALLOWED, "RULE:${match.value}")
            policy.policyMode == FirewallPolicyMode.ALLOWLIST -> Decision(Verdict.BLOCKED, REASON_NOT_IN_ALLOWLIST)
            else -> Decision(Verdict.ALLOWED, REASON_NO_MATCHING_RULE)
        }
    }

    /**
     * A lookup has no port or transport: it may be allowed by any allow rule of its name, but a
     * block rule limited to a port or transport leaves it alone.
     */
    private fun appliesTo(rule: FirewallRule, flow: FirewallFlow): Boolean {
        if (flow.isDnsQuery) {
            return rule.action == FirewallRuleAction.ALLOW ||
                (rule.protocol == FirewallProtocol.ANY && rule.portStart == null)
        }
        if (rule.protocol != FirewallProtocol.ANY && rule.protocol != flow.protocol) return false
        val start = rule.portStart ?: return true
        val port = flow.destinationPort ?: return false
        return port in start..(rule.portEnd ?: start)
    }

    private fun matches(rule: FirewallRule, name: String): Boolean = when (rule.ruleType) {
        FirewallRuleType.DOMAIN_SUFFIX -> name == rule.value || name.endsWith(".${rule.value}")
    }

    private fun normalizedOrNull(domain: String): String? = runCatching { normalizeDomain(domain) }.getOrNull()

    private const val QUIC_PORT = 443

    private const val DOT_PORT = 853
}
