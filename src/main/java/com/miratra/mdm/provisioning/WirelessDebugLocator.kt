/*
 * Finds services of one DNS-SD type through NsdManager, resolves each announcement, and keeps only
 * ports announced from an address this device owns. findPort wraps awaitPort in a timeout to get a
 * single answer, and observePort streams every usable port until it is cancelled. Both paths send
 * found services through requestResolve and filter results through isUsable. Each path keeps a
 * discoveryRequested flag so that stopServiceDiscovery runs at most once, and only after discovery
 * was requested. awaitPort also keeps a finished flag so its coroutine is resumed once.
 */
package com.miratra.mdm.provisioning

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.os.Build
import com.miratra.mdm.utils.AppLogger
import com.miratra.mdm.utils.FileLogger
import dagger.hilt.android.qualifiers.ApplicationContext
import java.net.NetworkInterface
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Discovers wireless-debugging services over mDNS with [NsdManager] and resolves their ports.
 *
 * [findPort] returns null when no announcement resolves within the timeout, so the caller can tell
 * the user instead of reading a stale value.
 */
@Singleton
class WirelessDebugLocator @Inject constructor(
    @ApplicationContext private val context: Context,
) {

    /** Discovery is only attempted on API 30+. */
    val supported: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

    /**
     * Resolve [service]'s port, or null if it does not resolve within [timeoutMs]. Safe to call when
     * unsupported (returns null).
     */
    suspend fun findPort(service: WirelessDebugService, timeoutMs: Long): Int? {
        // Below API 30 this returns null at once, without touching NsdManager and without logging.
        if (!supported) return null
        // The result is null both on timeout and when awaitPort resumes with null because
        // NsdManager is missing or discovery failed to start, so the log line covers both cases. A
        // timeout cancels awaitPort, whose cancellation handler stops discovery.
        return withTimeoutOrNull(timeoutMs) { awaitPort(service) }.also { port ->
            if (port == null) FileLogger.log(TAG, "No ${service.name} port resolved within $timeoutMs ms.")
        }
    }

    /**
     * Keeps reporting resolved ports for [service] until the caller cancels the flow. The flow closes
     * when discovery is unsupported, unavailable or fails to start.
     */
    fun observePort(service: WirelessDebugService): Flow<Int> = callbackFlow {
        if (!supported) {
            close()
            return@callbackFlow
        }

        // The as? cast turns a missing system service into a closed flow instead of a
        // ClassCastException.
        val nsd = context.getSystemService(Context.NSD_SERVICE) as? NsdManager
        if (nsd == null) {
            close()
            return@callbackFlow
        }

        val listener = object : NsdManager.ResolveListener {
            override fun onResolveFailed(info: NsdServiceInfo, errorCode: Int) {
                logResolveFailed(service, errorCode)
            }

            override fun onServiceResolved(info: NsdServiceInfo) {
                // Callbacks arrive off the collector's coroutine and cannot suspend, so trySend
                // fails instead of blocking when the channel is closed or full. Every repeated
                // resolve can emit the same port again.
                if (isUsable(service, info)) trySend(info.port)
            }
        }

        // This flag is cleared on start failure so that awaitClose does not call
        // stopServiceDiscovery for a listener that never started.
        val discoveryRequested = AtomicBoolean(false)
        val discoveryListener = object : NsdManager.DiscoveryListener {
            override fun onDiscoveryStarted(serviceType: String) = Unit
            override fun onServiceLost(serviceInfo: NsdServiceInfo) = Unit
            override fun onDiscoveryStopped(serviceType: String) = Unit

            override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {
                AppLogger.w(TAG, "Discovery of ${service.name} failed to start: error $errorCode.")
                discoveryRequested.set(false)
                close()
            }

            override fun onServiceFound(info: NsdServiceInfo) {
                requestResolve(nsd, service, info, listener)
            }

            override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) = Unit
        }

        // The flag is set before the request so that a start-failure callback arriving during the
        // call can clear it.
        discoveryRequested.set(true)
        runCatching {
            nsd.discoverServices(service.serviceType, NsdManager.PROTOCOL_DNS_SD, discoveryListener)
        }.onFailure { failure ->
            AppLogger.w(
                TAG,
                "Discovery of ${service.name} could not be requested: ${failure.javaClass.simpleName}."
            )
        }.onFailure {
            // This second onFailure runs after the warning is logged. Closing here reaches
            // awaitClose with the flag already false, so the stop call is skipped.
            discoveryRequested.set(false)
            close()
        }

        // The producer stays suspended here until the collector cancels or close() is called.
        // getAndSet makes the stop happen once, and not at all if a failure already cleared the
        // flag.
        awaitClose {
            if (discoveryRequested.getAndSet(false)) {
                runCatching { nsd.stopServiceDiscovery(discoveryListener) }
            }
        }
    }

    /**
     * Resumes only with the first usable port, or with null when NsdManager is missing or
     * discovery cannot start. Otherwise it waits indefinitely and relies on the caller's timeout
     * or cancellation.
     */
    private suspend fun awaitPort(service: WirelessDebugService): Int? = suspendCancellableCoroutine { cont ->
        val nsd = context.getSystemService(Context.NSD_SERVICE) as? NsdManager
        if (nsd == null) {
            cont.resume(null)
            return@suspendCancellableCoroutine
        }

        val finished = AtomicBoolean(false)
        val discoveryRequested = AtomicBoolean(false)
        // lateinit lets resolveListener refer to discoveryListener before it is built. Assignment
        // happens before discoverServices, so no callback sees it uninitialized.
        lateinit var discoveryListener: NsdManager.DiscoveryListener
        val resolveListener = object : NsdManager.ResolveListener {
            override fun onResolveFailed(info: NsdServiceInfo, errorCode: Int) {
                logResolveFailed(service, errorCode)
            }
            override fun onServiceResolved(info: NsdServiceInfo) {
                // Foreign or out-of-range announcements are ignored while discovery keeps running
                // for a later one.
                if (!isUsable(service, info)) return
                finish(finished, cont, discoveryRequested, nsd, discoveryListener, info.port)
            }
        }
        discoveryListener = object : NsdManager.DiscoveryListener {
            override fun onDiscoveryStarted(serviceType: String) {}
            override fun onServiceLost(serviceInfo: NsdServiceInfo) {}
            override fun onDiscoveryStopped(serviceType: String) {}
            override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {
                AppLogger.w(TAG, "Discovery of ${service.name} failed to start: error $errorCode.")
                discoveryRequested.set(false)
                finish(finished, cont, discoveryRequested, nsd, discoveryListener, null)
            }
            override fun onServiceFound(info: NsdServiceInfo) {
                requestResolve(nsd, service, info, resolveListener)
            }
            override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) {}
        }

        // Stop discovery when the coroutine is cancelled.
        cont.invokeOnCancellation {
            // Cancellation does not set finished, but a later resolve then finds the continuation
            // inactive and skips the resume, while stopDiscovery is a no-op.
            stopDiscovery(discoveryRequested, nsd, discoveryListener)
        }

        discoveryRequested.set(true)
        runCatching {
            nsd.discoverServices(service.serviceType, NsdManager.PROTOCOL_DNS_SD, discoveryListener)
        }.onFailure { failure ->
            AppLogger.w(
                TAG,
                "Discovery of ${service.name} could not be requested: ${failure.javaClass.simpleName}."
            )
        }.onFailure {
            discoveryRequested.set(false)
            // Resuming with null lets findPort return right away instead of waiting out the full
            // timeout. discoveryRequested is already false, so no stop is attempted.
            finish(finished, cont, discoveryRequested, nsd, discoveryListener, null)
        }
    }

    /**
     * Accepts only a valid port announced by this device. If no announced address is visible, or the
     * address check fails, the announcement is treated as local.
     */
    internal fun isUsable(service: WirelessDebugService, info: NsdServiceInfo): Boolean {
        // The decision is logged for every resolve, including rejected ones.
        val thisDevice = isThisDevice(info)
        FileLogger.log(
            TAG,
            "Resolved ${service.name} on port ${info.port} (thisDevice=$thisDevice, " +
                "addresses=${announcedAddresses(info).size})."
        )
        // Port 0 is rejected even from this device, and port 37000 passes only when thisDevice is
        // true.
        return info.port in 1..65535 && thisDevice
    }

    internal fun logResolveFailed(service: WirelessDebugService, errorCode: Int) {
        AppLogger.w(TAG, "Resolve of ${service.name} failed: error $errorCode.")
    }

    internal fun requestResolve(
        nsd: NsdManager,
        service: WirelessDebugService,
        info: NsdServiceInfo,
        listener: NsdManager.ResolveListener
    ) {
        FileLogger.log(TAG, "Found a ${service.name} announcement; resolving.")
        // NsdManager refuses a listener object that is still registered for another request, so
        // every resolve gets a fresh wrapper. An exception from the request is logged and
        // swallowed, so discovery continues.
        runCatching { nsd.resolveService(info, perRequest(listener)) }
            .onFailure { failure ->
                AppLogger.w(
                    TAG,
                    "Resolve of ${service.name} could not be requested: ${failure.javaClass.simpleName}."
                )
            }
    }

    /** Gives each resolve request its own listener object, forwarding to [listener]. */
    private fun perRequest(listener: NsdManager.ResolveListener): NsdManager.ResolveListener =
        object : NsdManager.ResolveListener {
            override fun onResolveFailed(info: NsdServiceInfo, errorCode: Int) =
                listener.onResolveFailed(info, errorCode)

            override fun onServiceResolved(info: NsdServiceInfo) = listener.onServiceResolved(info)
        }

    /**
     * Any exception, like an empty announced list, yields true, so a check that cannot be made
     * counts as local.
     */
    private fun isThisDevice(info: NsdServiceInfo): Boolean = runCatching {
        val announced = announcedAddresses(info)
        if (announced.isEmpty()) return@runCatching true

        // Builds the set of every address on every interface, normalized the same way as the
        // announced ones.
        val local = NetworkInterface.getNetworkInterfaces().toList()
            .flatMap { it.inetAddresses.toList() }
            .mapNotNull { normalize(it.hostAddress) }
            .toSet()

        // For example, announced "FE80::1%wlan0" normalizes to "fe80::1" and matches a local
        // "fe80::1%wlan0".
        announced.any { normalize(it) in local }
    }.getOrDefault(true)

    /**
     * Drops an IPv6 zone suffix after '%' and lowercases the rest. A null input stays null and is
     * dropped by mapNotNull.
     */
    private fun normalize(address: String?): String? =
        address?.substringBefore('%')?.lowercase()

    private fun announcedAddresses(info: NsdServiceInfo): List<String> = runCatching {
        // From API 34 the full address list is read. If it yields nothing, the single host address
        // is used instead. Any exception gives an empty list, which isThisDevice treats as local.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            info.hostAddresses.mapNotNull { it.hostAddress }.takeIf { it.isNotEmpty() }
                ?: listOfNotNull(info.host?.hostAddress)
        } else {
            listOfNotNull(info.host?.hostAddress)
        }
    }.getOrDefault(emptyList())

    /** Settles once: stops discovery and resumes the coroutine with [port]. */
    private fun finish(
        finished: AtomicBoolean,
        cont: CancellableContinuation<Int?>,
        discoveryRequested: AtomicBoolean,
        nsd: NsdManager,
        listener: NsdManager.DiscoveryListener,
        port: Int?,
    ) {
        // Only the first caller gets past compareAndSet, so later resolve or failure callbacks do
        // nothing.
        if (finished.compareAndSet(false, true)) {
            stopDiscovery(discoveryRequested, nsd, listener)
            // The isActive check skips resuming a continuation already cancelled by the timeout.
            if (cont.isActive) cont.resume(port)
        }
    }

    private fun stopDiscovery(
        discoveryRequested: AtomicBoolean,
        nsd: NsdManager,
        listener: NsdManager.DiscoveryListener,
    ) {
        // getAndSet(false) lets finish, the cancellation handler and the start-failure path share
        // a single stop. runCatching swallows exceptions thrown by stopServiceDiscovery.
        if (discoveryRequested.getAndSet(false)) {
            runCatching { nsd.stopServiceDiscovery(listener) }
        }
    }

    private companion object {
        const val TAG = "WirelessDebug"
    }
}
