/*
 * Collapses connection history into one entry per site and publishes that list as the UI state's
 * history targets.
 */
package com.miratra.mdm.firewall.ui

import com.miratra.mdm.firewall.engine.SiteNames
import com.miratra.mdm.firewall.model.ConnectionHistory
import kotlinx.coroutines.flow.update

internal class CapturedTargetsGrouper(private val viewModel: FirewallViewModel) {
    suspend fun group(history: List<ConnectionHistory>) {
        // Rows with null or blank domains are dropped first, so the non-null assertion below
        // cannot fail; each site keeps its first row's other fields with counts summed, e.g. rows
        // of 3 and 5 become one row of 8, sorted largest first.
        val grouped = history
            .filter { !it.domain.isNullOrBlank() }
            .groupBy { SiteNames.siteOf(it.domain!!) }
            .map { (site, group) ->
                group.first().copy(
                    domain = site,
                    connectionCount = group.sumOf { it.connectionCount },
                )
            }
            .sortedWith(ConnectionCountDescendingComparator())
        viewModel._uiState.update { state -> state.copy(historyTargets = grouped) }
    }
}
