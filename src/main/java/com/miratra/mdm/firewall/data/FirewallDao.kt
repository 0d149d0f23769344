package com.miratra.mdm.firewall.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction

@Dao
interface FirewallDao {

    @Query("SELECT * FROM firewall_app_policy")
    suspend fun getPolicies(): List<FirewallAppPolicyEntity>

    @Query("SELECT * FROM firewall_rule")
    suspend fun getAllRules(): List<FirewallRuleEntity>

    @Query("DELETE FROM firewall_app_policy")
    suspend fun deleteAllPolicies()

    @Query("DELETE FROM firewall_rule")
    suspend fun deleteAllRules()

    @Insert
    suspend fun insertPolicies(policies: List<FirewallAppPolicyEntity>)

    @Insert
    suspend fun insertRules(rules: List<FirewallRuleEntity>)

    /**
     * Adds one sighting to the history row of its package, destination, port, protocol and decision:
     * a new row counts 1, an existing one counts up and takes the newest details.
     */
    @Query(
        "INSERT INTO connection_history (package_name, uid, normalized_destination, domain, destination_ip, " +
            "destination_port, protocol, first_seen_at, last_seen_at, connection_count, last_decision, decision_reason, " +
            "metadata_source, network_type) VALUES (:packageName, :uid, :normalizedDestination, :domain, :destinationIp, " +
            ":destinationPort, :protocol, :seenAt, :seenAt, 1, :decision, :decisionReason, :metadataSource, :networkType) " +
            "ON CONFLICT(package_name, normalized_destination, destination_port, protocol, last_decision) DO UPDATE SET " +
            "connection_count = connection_count + 1, last_seen_at = excluded.last_seen_at, uid = excluded.uid, " +
            "domain = COALESCE(excluded.domain, domain), destination_ip = excluded.destination_ip, " +
            "decision_reason = excluded.decision_reason, metadata_source = excluded.metadata_source, " +
            "network_type = excluded.network_type"
    )
    suspend fun recordConnection(
        packageName: String,
        uid: Int,
        normalizedDestination: String,
        domain: String?,
        destinationIp: String,
        destinationPort: Int,
        protocol: String,
        seenAt: Long,
        decision: String,
        decisionReason: String,
        metadataSource: String,
        networkType: String,
    )

    @Query("SELECT * FROM connection_history ORDER BY last_seen_at DESC LIMIT :limit")
    suspend fun getRecentHistory(limit: Int): List<ConnectionHistoryEntity>

    @Query("DELETE FROM connection_history")
    suspend fun clearHistory()

    /** Replaces every policy and rule with [policies] and [rules], in one transaction. */
    @Transaction
    suspend fun replaceAll(policies: List<FirewallAppPolicyEntity>, rules: List<FirewallRuleEntity>) {
        deleteAllRules()
        deleteAllPolicies()
        insertPolicies(policies)
        insertRules(rules)
    }
}
