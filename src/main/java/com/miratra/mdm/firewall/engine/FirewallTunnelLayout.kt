package com.miratra.mdm.firewall.engine

/**
 * Firewall tunnel addressing and DNS resolver endpoints.
 */
object FirewallTunnelLayout {

    const val IPV4_ADDRESS = "10.8.0.1"

    const val IPV4_PREFIX = 24

    const val IPV6_ADDRESS = "fd66:f83a:c650::1"

    /**
     * A /120 leaves the last 8 bits free (::0–::ff), so IPV6_DNS ::3 is on-link.
     */
    const val IPV6_PREFIX = 120

    const val DNS_PORT = 53

    /** Interface addresses in `CIDR` form. */
    const val INTERFACE_ADDRESSES = "$IPV4_ADDRESS/$IPV4_PREFIX,$IPV6_ADDRESS/$IPV6_PREFIX"

    const val IPV4_DNS = "10.8.0.3"

    const val IPV6_DNS = "fd66:f83a:c650::3"

    /**
     * DNS resolver endpoints for the tunnel as `host:port` pairs.
     */
    const val RESOLVER_ENDPOINTS = "$IPV4_DNS:$DNS_PORT,[$IPV6_DNS]:$DNS_PORT"
}
