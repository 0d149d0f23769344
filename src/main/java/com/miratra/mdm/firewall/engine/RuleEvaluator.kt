package com.miratra.mdm.firewall.engine

import java.util.Locale

/** The firewall's domain rules. */
object RuleEvaluator {
    /** Trims, lowercases and drops trailing dots, so `Example.COM.` and `example.com` match; an empty name is rejected. */
    fun normalizeDomain(domain: String): String {
        val normalized = domain.trim().lowercase(Locale.ROOT).trimEnd('.')
        require(normalized.isNotEmpty()) { "Empty domain" }
        return normalized
    }
}
