/*
 * Groups per-package firewall policies and rules into one preset; both lists default to empty.
 */
package com.miratra.mdm.data.model

data class PresetFirewall(
    val policies: List<PresetFirewallPolicy> = emptyList(),
    val rules: List<PresetFirewallRule> = emptyList()
)

data class PresetFirewallPolicy(
    val packageName: String,
    val policyMode: String,
    val blockQuic: Boolean,
    val blockDot: Boolean,
    val enabled: Boolean
)

/**
 * Only portStart and portEnd are nullable, so a rule may have no port range; every other field
 * must be supplied.
 */
data class PresetFirewallRule(
    val packageName: String,
    val ruleType: String,
    val action: String,
    val value: String,
    val protocol: String,
    val portStart: Int?,
    val portEnd: Int?,
    val priority: Int,
    val enabled: Boolean,
    val source: String
)
