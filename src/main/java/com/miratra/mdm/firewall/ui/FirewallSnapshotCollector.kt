/*
 * Merges an engine rule snapshot into the UI state so the firewall screen reflects the saved
 * rules. Rules from every package are flattened into one list, and each package is mapped to the
 * track id derived from its rule's source. The state is then changed in one update.
 */
package com.miratra.mdm.firewall.ui

import com.miratra.mdm.firewall.engine.FirewallRuleSnapshot
import com.miratra.mdm.firewall.model.FirewallTrackCatalog
import kotlinx.coroutines.flow.update

/** Builds the draft state from the engine's snapshot, keeping any unsaved selection. */
internal class FirewallSnapshotCollector(private val viewModel: FirewallViewModel) {
    suspend fun collect(snapshot: FirewallRuleSnapshot) {
        val rules = snapshot.rulesByPackage.values.flatten()
        // Rules whose source yields no track id are skipped; if a package has several matching
        // rules, toMap keeps the last pair.
        val packageTrackMap = rules.mapNotNull { rule ->
            FirewallTrackCatalog.trackIdOf(rule.source)?.let { rule.packageName to it }
        }.toMap()
        viewModel._uiState.update { state ->
            if (state.hasDraftChanges) {
                state.copy(
                    savedSelectedPackages = snapshot.selectedPackages,
                    rules = rules,
                    isRulesLoaded = true,
                    isAppsLoading = !state.appsLoaded,
                    packageTrackMap = packageTrackMap,
                )
            } else {
                // Without draft changes, the draft is reset to the snapshot, including policy
                // modes and the QUIC and DoT block package sets.
                state.copy(
                    draftSelectedPackages = snapshot.selectedPackages,
                    savedSelectedPackages = snapshot.selectedPackages,
                    rules = rules,
                    packageTrackMap = packageTrackMap,
                    policyModeMap = snapshot.policies.mapValues { it.value.policyMode },
                    draftBlockQuicPackages = snapshot.policies.values.filter { it.blockQuic }
                        .map { it.packageName }.toMutableSet(),
                    draftBlockDotPackages = snapshot.policies.values.filter { it.blockDot }
                        .map { it.packageName }.toMutableSet(),
                    isRulesLoaded = true,
                    isAppsLoading = !state.appsLoaded,
                )
            }
        }
    }
}
