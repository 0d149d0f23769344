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

    /** Replaces every policy and rule with [policies] and [rules], in one transaction. */
    @Transaction
    suspend fun replaceAll(policies: List<FirewallAppPolicyEntity>, rules: List<FirewallRuleEntity>) {
        deleteAllRules()
        deleteAllPolicies()
        insertPolicies(policies)
        insertRules(rules)
    }
}
