package com.miratra.mdm.firewall.model

/** A destination an app reached under one decision, with when and how often. */
data class ConnectionHistory(
    val id: Long = 0,
    val packageName: String,
    val uid: Int,
    val normalizedDestination: String,
    val domain: String?,
    val destinationIp: String,
    val destinationPort: Int,
    val protocol: String,
    val firstSeenAt: Long,
    val lastSeenAt: Long,
    val connectionCount: Int,
    val lastDecision: String,
    val decisionReason: String,
    val metadataSource: MetadataSource,
    val networkType: NetworkType,
)
