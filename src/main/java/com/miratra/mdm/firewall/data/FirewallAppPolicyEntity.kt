package com.miratra.mdm.firewall.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** An app's firewall mode and flags. */
@Entity(tableName = "firewall_app_policy")
data class FirewallAppPolicyEntity(
    @PrimaryKey @ColumnInfo(name = "package_name") val packageName: String,
    @ColumnInfo(name = "policy_mode") val policyMode: String,
    @ColumnInfo(name = "block_quic") val blockQuic: Boolean,
    @ColumnInfo(name = "block_dot") val blockDot: Boolean,
    @ColumnInfo(name = "enabled") val enabled: Boolean,
    @ColumnInfo(name = "created_at") val createdAt: Long,
    @ColumnInfo(name = "updated_at") val updatedAt: Long,
)
