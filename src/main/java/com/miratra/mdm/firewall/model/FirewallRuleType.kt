package com.miratra.mdm.firewall.model

/** What a rule's value names. */
enum class FirewallRuleType { DOMAIN_SUFFIX }
