package com.miratra.mdm.firewall.engine

import com.miratra.mdm.firewall.model.FirewallProtocol

/**
 * A connection's destination, abstracted away from the packet that carried it.
 *
 * `domains` holds the names known for the destination; a destination without a known name is
 * matched by address only.
 */
data class FirewallFlow(
    val packageNames: Set<String>,
    val protocol: FirewallProtocol,
    val destinationIp: String?,
    val destinationPort: Int?,
    val domains: Set<String>,
    val blockOnlyDomains: Set<String> = emptySet(),
) {
    /** A DNS query rather than a connection: no protocol, address or port is known. */
    val isDnsQuery: Boolean
        get() = protocol == FirewallProtocol.ANY && destinationIp == null && destinationPort == null
}
