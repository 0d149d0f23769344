package com.miratra.mdm.firewall.model

enum class FirewallRuleAction { BLOCK, ALLOW }
