package com.miratra.mdm.firewall.model

/** How the firewall treats an app's connections; stored by name in `policy_mode`. */
enum class FirewallPolicyMode {
    MONITOR_ONLY,
    BLOCK_ALL,
    BLOCKLIST,
    ALLOWLIST,
    DISABLED,
}
