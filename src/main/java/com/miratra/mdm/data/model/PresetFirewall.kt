package com.miratra.mdm.data.model

/**
 * Both lists default to empty, so a preset may omit either one.
 */
data class PresetFirewall(
    val policies: List<PresetFirewallPolicy> = emptyList(),
    val rules: List<PresetFirewallRule> = emptyList()
)
