package com.miratra.mdm.network

/**
 * The subsystem that currently holds the network guard's tunnel, if any.
 */
enum class NetworkGuardOwner {
    NONE,
    APP_FIREWALL,
    DNS_AD_BLOCK,
    DEVICE_NETWORK_BLOCK,
    NETFREE_GUARD,
    ROUTE_NETWORK_ONLY;

    /**
     * Matching is exact on the entry name; renaming an entry makes stored values fall back to
     * NONE.
     */
    companion object {
        /** Unknown or missing stored values fall back to [NONE]. */
        fun fromStoredValue(value: String?): NetworkGuardOwner =
            entries.firstOrNull { it.name == value } ?: NONE
    }
}
