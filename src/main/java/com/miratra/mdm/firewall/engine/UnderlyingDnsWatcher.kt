/*
 * Tracks the DNS server lists of every non-VPN network with internet capability through a
 * ConnectivityManager callback, keeping per-network servers and capabilities in two maps that the
 * callback methods update before they call publish. publish picks one network and hands its
 * servers to onServersChanged. It prefers the system's active network when that network has
 * servers, and otherwise scores validated networks and Wi-Fi or Ethernet networks higher. start
 * and stop are paired: start registers once, and stop unregisters and wipes both maps, so a later
 * start begins empty.
 */
package com.miratra.mdm.firewall.engine

import android.net.ConnectivityManager
import android.net.ConnectivityManager.NetworkCallback
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import com.miratra.mdm.utils.FileLogger
import java.util.concurrent.ConcurrentHashMap

/**
 * Follows the DNS servers of the underlying non-VPN networks and reports those of the chosen one:
 * the active network if it has servers, otherwise the one preferring validated and unmetered links.
 */
class UnderlyingDnsWatcher(
    private val connectivityManager: ConnectivityManager,
    private val onServersChanged: (List<String>) -> Unit
) {
    @Volatile
    private var callback: NetworkCallback? = null

    private val servers = ConcurrentHashMap<Network, List<String>>()

    private val capabilities = ConcurrentHashMap<Network, NetworkCapabilities>()

    fun start() {
        // A non-null callback marks the watcher as running, so repeated start calls register only
        // once.
        if (callback != null) {
            return
        }
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
            .build()
        // Every event updates its map and then publishes again, so the reported servers can switch
        // when any network changes, not only the chosen one.
        val newCallback: NetworkCallback = object : NetworkCallback() {
            override fun onCapabilitiesChanged(
                network: Network,
                networkCapabilities: NetworkCapabilities
            ) {
                capabilities[network] = networkCapabilities
                publish()
            }

            override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
                // Addresses are kept as text, and entries with no host address or blank text are
                // dropped; a network whose list ends up empty is never chosen.
                servers[network] = linkProperties.dnsServers.mapNotNull { it.hostAddress }
                    .filter { it.isNotBlank() }
                publish()
            }

            override fun onLost(network: Network) {
                servers.remove(network)
                capabilities.remove(network)
                publish()
            }
        }
        // Assigned before registering because publish ignores events while callback is null; on
        // failure it is cleared again so a later start can retry.
        callback = newCallback
        val registered = runCatching { connectivityManager.registerNetworkCallback(request, newCallback) }
        if (registered.isFailure) {
            callback = null
        }
        registered.exceptionOrNull()?.let {
            FileLogger.log(
                "FirestackEngine",
                "Network DNS changes are not followed: ${it.javaClass.simpleName}"
            )
        }
    }

    fun stop() {
        val current = callback ?: return
        // Cleared first so that events still being delivered are discarded by publish; errors from
        // unregistering are ignored.
        callback = null
        runCatching { connectivityManager.unregisterNetworkCallback(current) }
        servers.clear()
        capabilities.clear()
    }

    private fun publish() {
        if (callback == null) {
            return
        }
        val network = chooseNetwork() ?: return
        val dns = servers[network].orEmpty()
        if (dns.isEmpty()) {
            return
        }
        // The list is not compared with the previous one, so the same servers can be passed again
        // on each event. Errors from the receiver are logged and swallowed, so the network
        // callback keeps running.
        runCatching { onServersChanged(dns) }.exceptionOrNull()?.let {
            FileLogger.log(
                "FirestackEngine",
                "Could not apply the network's DNS: ${it.javaClass.simpleName}"
            )
        }
    }

    private fun chooseNetwork(): Network? {
        val candidates = servers.filterValues { it.isNotEmpty() }.keys
        if (candidates.isEmpty()) {
            return null
        }
        // If reading activeNetwork throws, the choice falls back to scoring.
        val active = runCatching { connectivityManager.activeNetwork }.getOrNull()
        if (active != null && active in candidates) {
            return active
        }
        // Ties go to the first maximum in the map's iteration order, which ConcurrentHashMap does
        // not fix.
        return candidates.maxByOrNull { preference(it) }
    }

    private fun preference(network: Network): Int {
        // A network whose capabilities have not arrived yet scores 0, so it only wins when no
        // other network scores higher.
        val current = capabilities[network] ?: return 0
        var score = 0
        if (current.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
            score += VALIDATED_WEIGHT
        }
        // Wi-Fi and Ethernet transports count as unmetered, and the NOT_METERED capability is not
        // checked: validated cellular scores 2, unvalidated Wi-Fi 1, validated Wi-Fi 3.
        if (current.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
            current.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
        ) {
            score += UNMETERED_WEIGHT
        }
        return score
    }

    private companion object {
        const val VALIDATED_WEIGHT = 2

        const val UNMETERED_WEIGHT = 1

        const val TAG = "FirestackEngine"
    }
}
