/*
 * Holds one immutable set of blocked domains and reports whether a domain or any parent domain is
 * in it.
 */
package com.miratra.mdm.dns

/**
 * Immutable DNS blocklist generation matching a domain or any of its parent domains.
 */
class DnsBlocklistSnapshot private constructor(
    private val blockedDomains: Set<String>
) {
    /**
     * Drops the leftmost label each pass. "a.ads.example.com" tests itself, then
     * "ads.example.com", "example.com" and "com".
     */
    fun matches(normalizedDomain: String): Boolean {
        var domain = normalizedDomain
        while (true) {
            if (domain in blockedDomains) return true
            val separator = domain.indexOf('.')
            if (separator < 0) return false
            domain = domain.substring(separator + 1)
        }
    }

    val size: Int
        get() = blockedDomains.size

    companion object {
        val EMPTY = DnsBlocklistSnapshot(emptySet())

        internal fun of(domains: Set<String>): DnsBlocklistSnapshot =
            if (domains.isEmpty()) EMPTY else DnsBlocklistSnapshot(domains.toSet())
    }
}
