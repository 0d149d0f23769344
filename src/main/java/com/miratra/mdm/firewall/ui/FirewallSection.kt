package com.miratra.mdm.firewall.ui

/** The firewall screen's two top-level areas: configuration and history. */
internal enum class FirewallSection {
    /**
     * Private to this file, so only code in it can use these.
     */
    CONFIGURATION,
    HISTORY
}
