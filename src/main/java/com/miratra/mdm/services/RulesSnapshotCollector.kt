package com.miratra.mdm.services

import com.miratra.mdm.firewall.engine.FirestackEngineAdapter
import com.miratra.mdm.firewall.engine.FirewallRuleSnapshot
import com.miratra.mdm.utils.FileLogger
import kotlinx.coroutines.flow.FlowCollector

// Forwards rule snapshot changes to the engine only while that engine
// instance is still the service's active one.
internal class RulesSnapshotCollector(
    private val service: BlockerVpnService,
    private val engine: FirestackEngineAdapter,
) : FlowCollector<FirewallRuleSnapshot> {
    override suspend fun emit(value: FirewallRuleSnapshot) {
        // The identity check under the service lock drops snapshots once this engine is no longer
        // the service's current one, whether replaced or cleared.
        if (synchronized(service) { service.firestackEngine } !== engine) return
        engine.updateSnapshot(value)
        // Total rules across all packages, e.g. packages with 3 and 2 rules log 5.
        FileLogger.log(
            "NetworkGuardVpn",
            "Rule change applied to the running engine (${value.rulesByPackage.values.sumOf { it.size }} rule(s)).",
        )
    }
}
