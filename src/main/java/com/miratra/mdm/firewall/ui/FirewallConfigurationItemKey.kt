package com.miratra.mdm.firewall.ui

// Default content type for the configuration list items: none.
internal val FirewallConfigurationContentTypeNone: (String) -> Any? = { null }
