package com.miratra.mdm.routes.domain

import com.miratra.mdm.firewall.model.FirewallTrack

/**
 * Firewall profile and route packages for a site limit.
 *
 * [packages] are the route packages, [newlySelected] the ones that were
 * newly selected, and [firewallWasRunning] whether the firewall was running.
 */
class SiteLimitPlan internal constructor(
    internal val profile: FirewallTrack,
    internal val packages: Set<String>,
    internal val newlySelected: Set<String>,
    internal val firewallWasRunning: Boolean
)
