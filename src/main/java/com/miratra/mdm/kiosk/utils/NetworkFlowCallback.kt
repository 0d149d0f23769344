/*
 * Turns ConnectivityManager events into calls to an injected publish function, always passing the
 * same producer scope, indicators manager and connectivity manager. The event's network and
 * capabilities are dropped, so publish must read the current state itself.
 */
package com.miratra.mdm.kiosk.utils

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

import kotlinx.coroutines.channels.ProducerScope

// Custom NetworkCallback to publish state changes
class NetworkFlowCallback(
    private val callbackFlow: ProducerScope<NetworkStatus>,
    private val manager: SystemIndicatorsManager,
    private val connectivityManager: ConnectivityManager,
    // Publishing routine of the enclosing network flow
    private val publish: (ProducerScope<NetworkStatus>, SystemIndicatorsManager, ConnectivityManager) -> Unit
) : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) {
        publish(callbackFlow, manager, connectivityManager)
    }

    override fun onLost(network: Network) {
        publish(callbackFlow, manager, connectivityManager)
    }

    /**
     * Android can fire this repeatedly for one network, so publish may run several times for a
     * single change.
     */
    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        publish(callbackFlow, manager, connectivityManager)
    }
}
