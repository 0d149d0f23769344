/*
 * Room table of firewall rules, one row per rule. The rule type, action and protocol are stored as
 * enum names, which the repository turns back with valueOf. The unique index spans package, type,
 * action, value, protocol and ports. Two rows that differ only in priority, enabled or source
 * can't both be stored.
 */
package com.miratra.mdm.firewall.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** One firewall rule of an app; a null port is no port. */
@Entity(
    tableName = "firewall_rule",
    indices = [
        Index("package_name"),
        Index("package_name", "enabled"),
        Index("package_name", "rule_type", "action", "value", "protocol", "port_start", "port_end", unique = true),
    ],
)
/**
 * An id of 0 lets Room assign a new key on insert.
 */
data class FirewallRuleEntity(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "id") val id: Long = 0,
    @ColumnInfo(name = "package_name") val packageName: String,
    @ColumnInfo(name = "rule_type") val ruleType: String,
    @ColumnInfo(name = "action") val action: String,
    @ColumnInfo(name = "value") val value: String,
    @ColumnInfo(name = "protocol") val protocol: String,
    @ColumnInfo(name = "port_start") val portStart: Int?,
    @ColumnInfo(name = "port_end") val portEnd: Int?,
    @ColumnInfo(name = "priority") val priority: Int,
    @ColumnInfo(name = "enabled") val enabled: Boolean,
    @ColumnInfo(name = "source") val source: String,
    @ColumnInfo(name = "created_at") val createdAt: Long,
    @ColumnInfo(name = "updated_at") val updatedAt: Long,
)
