package com.miratra.mdm.firewall.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** A destination an app reached, one row per decision. */
@Entity(
    tableName = "connection_history",
    indices = [
        Index("last_seen_at"),
        Index("package_name"),
        Index("package_name", "normalized_destination"),
        Index("package_name", "normalized_destination", "destination_port", "protocol", "last_decision", unique = true),
    ],
)
data class ConnectionHistoryEntity(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "id") val id: Long = 0,
    @ColumnInfo(name = "package_name") val packageName: String,
    @ColumnInfo(name = "uid") val uid: Int,
    @ColumnInfo(name = "normalized_destination") val normalizedDestination: String,
    @ColumnInfo(name = "domain") val domain: String?,
    @ColumnInfo(name = "destination_ip") val destinationIp: String,
    @ColumnInfo(name = "destination_port") val destinationPort: Int,
    @ColumnInfo(name = "protocol") val protocol: String,
    @ColumnInfo(name = "first_seen_at") val firstSeenAt: Long,
    @ColumnInfo(name = "last_seen_at") val lastSeenAt: Long,
    @ColumnInfo(name = "connection_count") val connectionCount: Int,
    @ColumnInfo(name = "last_decision") val lastDecision: String,
    @ColumnInfo(name = "decision_reason") val decisionReason: String,
    @ColumnInfo(name = "metadata_source") val metadataSource: String,
    @ColumnInfo(name = "network_type") val networkType: String,
)
