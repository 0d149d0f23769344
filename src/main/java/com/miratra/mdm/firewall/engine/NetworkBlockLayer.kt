package com.miratra.mdm.firewall.engine

/**
 * Immutable network-block layer: while [active], traffic is blocked unless
 * its uid or one of its packages is exempt.
 *
 * Pure data class — no Android dependencies.
 */
data class NetworkBlockLayer(
    val active: Boolean = false,
    val exemptPackages: Set<String> = emptySet(),
    val reason: String = REASON_DEVICE_BLOCK,
    val exemptUids: Set<Int> = emptySet(),
) {
    /** Evaluates whether traffic of the given packages / uid is blocked by this layer. */
    fun blocks(packageNames: Set<String>, uid: Int? = null): Boolean {
        if (!active) return false
        // An exempt uid wins even when packageNames is empty.
        if (uid != null && exemptUids.contains(uid)) return false
        // Traffic with no attributed package is blocked, never exempt.
        if (packageNames.isEmpty()) return true
        // One exempt package among several is enough to let the traffic through.
        return packageNames.none(exemptPackages::contains)
    }

    companion object {
        const val GPS_UID = 1021

        const val REASON_DEVICE_BLOCK = "DEVICE_BLOCK"

        const val REASON_NETFREE = "NETFREE_UNFILTERED_NETWORK"

        const val REASON_ROUTE_ONLY = "ROUTE_NETWORK_ONLY"

        /** Zero-value: no block. */
        val OFF = NetworkBlockLayer()
    }
}
