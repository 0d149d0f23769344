package com.miratra.mdm.firewall.model

/** The transport a rule or flow is about; [ANY] also marks a DNS lookup, which has none. */
enum class FirewallProtocol { ANY, TCP, UDP }
