package com.miratra.mdm.firewall.model

/** One connection or lookup the firewall saw, with its decision. */
data class ConnectionEvent(
    val packageName: String,
    val uid: Int,
    val domain: String?,
    val destinationIp: String,
    val destinationPort: Int,
    val protocol: String,
    val timestamp: Long,
    val decision: String,
    val decisionReason: String,
    val metadataSource: MetadataSource,
    val networkType: NetworkType,
)
