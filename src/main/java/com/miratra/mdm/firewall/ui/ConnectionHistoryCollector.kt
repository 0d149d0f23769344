/*
 * Replaces the connection history in the view model's UI state with the received list, unchanged.
 */
package com.miratra.mdm.firewall.ui

import com.miratra.mdm.firewall.model.ConnectionHistory
import kotlinx.coroutines.flow.update

internal class ConnectionHistoryCollector(private val viewModel: FirewallViewModel) {
    suspend fun collect(history: List<ConnectionHistory>) {
        // update retries the copy if the state changed concurrently, so other fields set elsewhere
        // are not lost.
        viewModel._uiState.update { state -> state.copy(connectionHistory = history) }
    }
}
