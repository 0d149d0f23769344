package com.miratra.mdm.firewall.model

/** An app's firewall mode, with its QUIC (UDP 443) and DNS-over-TLS (TCP 853) blocks. */
data class FirewallAppPolicy(
    val packageName: String,
    val policyMode: FirewallPolicyMode,
    val blockQuic: Boolean = false,
    val blockDot: Boolean = false,
    val enabled: Boolean = true,
)
