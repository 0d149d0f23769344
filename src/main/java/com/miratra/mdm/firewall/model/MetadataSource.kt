package com.miratra.mdm.firewall.model

/** Where the destination metadata of a connection came from. */
enum class MetadataSource {
    DNS,
    TLS_SNI,
    /**
     * Only the IP address was known, and no hostname was recovered.
     */
    IP_ONLY
}
