/*
 * Stores the firewall's app policies and rules in Room and turns each write into a full read, edit
 * and write-back pass. Every write method hands a lambda to edit. Under the mutex, edit loads all
 * policies keyed by package and all rules, and gives the lambda one shared timestamp. It then
 * drops rules with a duplicate key, writes both lists back and bumps version. snapshots loads a
 * fresh snapshot for each version, so collectors see the result of every edit. loadSnapshot and
 * countManagedRules read the DAO directly, without the mutex.
 */
package com.miratra.mdm.firewall.data

import com.miratra.mdm.firewall.engine.FirewallRuleSnapshot
import com.miratra.mdm.firewall.model.FirewallAppPolicy
import com.miratra.mdm.firewall.model.FirewallPolicyMode
import com.miratra.mdm.firewall.model.FirewallProtocol
import com.miratra.mdm.firewall.model.FirewallRule
import com.miratra.mdm.firewall.model.FirewallRuleAction
import com.miratra.mdm.firewall.model.FirewallRuleType
import com.miratra.mdm.firewall.model.FirewallTrackCatalog
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Room-backed [FirewallPolicyRepository]. Every change reads the whole set, edits it and writes
 * it back through [FirewallDao.replaceAll] in one transaction, one change at a time.
 */
@Singleton
class FirewallPolicyRepositoryImpl @Inject constructor(
    private val dao: FirewallDao,
) : FirewallPolicyRepository {

    /**
     * Keeps edits one at a time; two interleaved passes would read the same rows, and the later
     * write-back would discard the earlier change.
     */
    private val mutex = Mutex()
    /**
     * Counter bumped once per completed edit; as a StateFlow it starts at 0, so a new collector
     * gets one load at once, and rapid edits may reach it as a single later value.
     */
    private val version = MutableStateFlow(0L)

    /**
     * Each collector runs its own loadSnapshot per version it receives, so the snapshot reflects
     * the database at load time.
     */
    override val snapshots: Flow<FirewallRuleSnapshot> = version.map { loadSnapshot() }

    /**
     * Rules are grouped by package, so an app without rules has no key in rulesByPackage; an
     * unknown stored enum name makes valueOf throw.
     */
    override suspend fun loadSnapshot() = FirewallRuleSnapshot(
        policies = dao.getPolicies().associate { it.packageName to it.toModel() },
        rulesByPackage = dao.getAllRules().map { it.toModel() }.groupBy { it.packageName },
    )

    /**
     * Existing policies are kept as they are, without touching updatedAt; only the policies of
     * unselected packages are removed, and their rules stay in the list.
     */
    override suspend fun replaceSelectedPackages(packageNames: Set<String>) = edit { policies, _, now ->
        policies.keys.retainAll(packageNames)
        packageNames.forEach { policies.getOrPut(it) { newPolicy(it, now) } }
    }

    override suspend fun updatePolicyMode(packageName: String, mode: FirewallPolicyMode) = edit { policies, _, now ->
        policies[packageName] = policy(policies, packageName, now).copy(policyMode = mode.name)
    }

    override suspend fun updateTransportOptions(packageName: String, blockQuic: Boolean, blockDot: Boolean) =
        edit { policies, _, now ->
            policies[packageName] = policy(policies, packageName, now).copy(blockQuic = blockQuic, blockDot = blockDot)
        }

    /**
     * The given rules are appended as they are, so their package and source come from the caller.
     */
    override suspend fun replaceManagedRules(
        packageName: String,
        source: String,
        rules: List<FirewallRule>,
        enabled: Boolean,
    ) = edit { policies, allRules, now ->
        allRules.removeAll { it.packageName == packageName && it.source == source }
        allRules += rules.map { it.toEntity() }
        val current = policy(policies, packageName, now)
        // A MONITOR_ONLY app becomes BLOCKLIST, while an app already in BLOCK_ALL, BLOCKLIST or
        // ALLOWLIST keeps its mode.
        val mode = FirewallPolicyMode.valueOf(current.policyMode)
            .takeIf { it in ENFORCING_MODES } ?: FirewallPolicyMode.BLOCKLIST
        policies[packageName] = current.copy(policyMode = mode.name, blockQuic = true, enabled = enabled)
    }

    /**
     * Counts straight from the DAO, so it sees only completed edits.
     */
    override suspend fun countManagedRules(packageName: String, source: String): Int =
        dao.getAllRules().count { it.packageName == packageName && it.source == source }

    override suspend fun clearManagedRules(packageName: String, source: String, restoreBlockQuic: Boolean) =
        edit { policies, allRules, now ->
            allRules.removeAll { it.packageName == packageName && it.source == source }
            // Only an existing policy is changed; for a package without one, no policy is created,
            // and the mode is left alone.
            policies[packageName]?.let { policies[packageName] = it.copy(blockQuic = restoreBlockQuic, updatedAt = now) }
        }

    /**
     * Promotes the mode like replaceManagedRules, but leaves blockQuic and enabled unchanged.
     */
    override suspend fun addRule(rule: FirewallRule) = edit { policies, allRules, now ->
        allRules += rule.toEntity()
        val current = policy(policies, rule.packageName, now)
        val mode = FirewallPolicyMode.valueOf(current.policyMode)
            .takeIf { it in ENFORCING_MODES } ?: FirewallPolicyMode.BLOCKLIST
        policies[rule.packageName] = current.copy(policyMode = mode.name)
    }

    /**
     * Policies are untouched, so an app keeps its mode even when its last rule goes.
     */
    override suspend fun deleteRule(id: Long) = edit { _, allRules, _ ->
        allRules.removeAll { it.id == id }
    }

    override suspend fun replaceTrackRules(packageName: String, rules: List<FirewallRule>) =
        edit { policies, allRules, now ->
            allRules.removeAll { it.packageName == packageName && FirewallTrackCatalog.trackIdOf(it.source) != null }
            allRules += rules.map { it.toEntity() }
            policies[packageName] = policy(policies, packageName, now)
                .copy(policyMode = FirewallPolicyMode.ALLOWLIST.name, enabled = true)
        }

    override suspend fun clearTrackRules(packageName: String) = edit { policies, allRules, now ->
        allRules.removeAll { it.packageName == packageName && FirewallTrackCatalog.trackIdOf(it.source) != null }
        // Returning here ends only the lambda; edit still writes back and bumps version.
        val current = policies[packageName] ?: return@edit
        // Rules from every source count, so an ALLOWLIST app still holding managed rules stays
        // ALLOWLIST.
        if (current.policyMode == FirewallPolicyMode.ALLOWLIST.name && allRules.none { it.packageName == packageName }) {
            policies[packageName] = current.copy(policyMode = FirewallPolicyMode.MONITOR_ONLY.name, updatedAt = now)
        }
    }

    /** Reads everything, applies [change] and writes the result back, then tells [snapshots]. */
    private suspend fun edit(
        change: (MutableMap<String, FirewallAppPolicyEntity>, MutableList<FirewallRuleEntity>, Long) -> Unit,
    ) {
        mutex.withLock {
            // A linked map keeps the DAO's order in the written list.
            val policies = dao.getPolicies().associateByTo(linkedMapOf()) { it.packageName }
            val rules = dao.getAllRules().toMutableList()
            // One timestamp per edit, so every row touched in one change shares the same
            // updatedAt.
            change(policies, rules, System.currentTimeMillis())
            // One row per unique rule key; the newest written wins.
            val unique = rules.asReversed()
                .distinctBy { listOf(it.packageName, it.ruleType, it.action, it.value, it.protocol, it.portStart, it.portEnd) }
                .asReversed()
            // The key matches the columns of the table's unique index. Example: a stored rule with
            // key K at index 2 and an added one with K at index 9 leave only index 9, in its
            // original position.
            dao.replaceAll(policies.values.toList(), unique)
        }
        // Runs after the lock is released, and only when the change and the write didn't throw.
        version.update { it + 1 }
    }

    /** The app's policy, touched now, or a new MONITOR_ONLY one. */
    private fun policy(policies: Map<String, FirewallAppPolicyEntity>, packageName: String, now: Long) =
        policies[packageName]?.copy(updatedAt = now) ?: newPolicy(packageName, now)

    /**
     * Defaults for an app seen for the first time: MONITOR_ONLY, enabled, with neither QUIC nor
     * DoT blocked.
     */
    private fun newPolicy(packageName: String, now: Long) = FirewallAppPolicyEntity(
        packageName = packageName,
        policyMode = FirewallPolicyMode.MONITOR_ONLY.name,
        blockQuic = false,
        blockDot = false,
        enabled = true,
        createdAt = now,
        updatedAt = now,
    )

    private fun FirewallAppPolicyEntity.toModel() = FirewallAppPolicy(
        packageName = packageName,
        policyMode = FirewallPolicyMode.valueOf(policyMode),
        blockQuic = blockQuic,
        blockDot = blockDot,
        enabled = enabled,
    )

    private fun FirewallRuleEntity.toModel() = FirewallRule(
        id = id,
        packageName = packageName,
        ruleType = FirewallRuleType.valueOf(ruleType),
        action = FirewallRuleAction.valueOf(action),
        value = value,
        protocol = FirewallProtocol.valueOf(protocol),
        portStart = portStart,
        portEnd = portEnd,
        priority = priority,
        enabled = enabled,
        source = source,
        createdAtEpochMs = createdAt,
        updatedAtEpochMs = updatedAt,
    )

    /**
     * No id is passed, so the default 0 goes to Room, which assigns a new one on insert.
     */
    private fun FirewallRule.toEntity() = FirewallRuleEntity(
        packageName = packageName,
        ruleType = ruleType.name,
        action = action.name,
        value = value,
        protocol = protocol.name,
        portStart = portStart,
        portEnd = portEnd,
        priority = priority,
        enabled = enabled,
        source = source,
        createdAt = createdAtEpochMs,
        updatedAt = updatedAtEpochMs,
    )

    private companion object {
        // MONITOR_ONLY is not listed, so rule-adding methods move such an app to BLOCKLIST.
        val ENFORCING_MODES = setOf(
            FirewallPolicyMode.BLOCK_ALL,
            FirewallPolicyMode.BLOCKLIST,
            FirewallPolicyMode.ALLOWLIST,
        )
    }
}
