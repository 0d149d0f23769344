/*
 * Stores each emitted network status in the UI state and, in the same update, refreshes the Wi-Fi
 * flag by asking the network controller.
 */
package com.miratra.mdm.kiosk.vm

import com.miratra.mdm.kiosk.utils.NetworkStatus

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class NetworkStatusCollector(private val viewModel: KioskViewModel) : FlowCollector<NetworkStatus> {

    override suspend fun emit(value: NetworkStatus) {
        viewModel._uiState.update {
            it.copy(
                networkStatus = value,
                wifiEnabled = viewModel.networkController.isWifiEnabled()
            )
        }
    }

}
