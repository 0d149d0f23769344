package com.miratra.mdm.firewall.model

enum class FirewallProtocol { ANY }
