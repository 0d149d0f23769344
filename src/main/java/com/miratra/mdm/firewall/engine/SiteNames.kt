package com.miratra.mdm.firewall.engine

import com.google.common.net.InternetDomainName

/** Groups hosts by the site they belong to. */
object SiteNames {

    /**
     * The registrable domain of [domain] by the public suffix list, e.g. `a.b.example.co.il` →
     * `example.co.il`; a host that is not under a public suffix, or no valid name, stays as it is.
     */
    fun siteOf(domain: String): String = runCatching {
        val name = InternetDomainName.from(RuleEvaluator.normalizeDomain(domain))
        if (name.isUnderPublicSuffix) name.topPrivateDomain().toString() else name.toString()
    }.getOrDefault(domain)
}
