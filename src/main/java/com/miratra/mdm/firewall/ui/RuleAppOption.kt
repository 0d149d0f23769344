package com.miratra.mdm.firewall.ui

/**
 * Pairs a package name with the text shown for it in rule-app choices.
 */
internal data class RuleAppOption(val packageName: String, val displayName: String)
