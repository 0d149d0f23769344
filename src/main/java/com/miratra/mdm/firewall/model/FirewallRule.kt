package com.miratra.mdm.firewall.model

/** One rule of an app: [action] for connections to [value], by [ruleType]; null ports mean any port. */
data class FirewallRule(
    val id: Long = 0,
    val packageName: String,
    val ruleType: FirewallRuleType,
    val action: FirewallRuleAction,
    val value: String,
    val protocol: FirewallProtocol,
    val portStart: Int? = null,
    val portEnd: Int? = null,
    val priority: Int,
    val enabled: Boolean = true,
    val source: String,
    val createdAtEpochMs: Long,
    val updatedAtEpochMs: Long,
)
