/*
 * Builds a BlockerVpnService with Robolectric, assigns each dependency by hand in place of the
 * app's component, starts it and waits for its engine. Callers pass their own repositories, so the
 * service and the test's assertions share one database and one preferences file.
 */
package com.miratra.mdm.services

import android.app.admin.DevicePolicyManager
import android.content.Intent
import com.miratra.mdm.data.local.PreferencesManager
import com.miratra.mdm.data.repository.SettingsRepository
import com.miratra.mdm.dns.DnsBlocklistRepository
import com.miratra.mdm.dns.WebsiteBlockRepository
import com.miratra.mdm.firewall.data.ConnectionHistoryRecorder_Factory
import com.miratra.mdm.firewall.data.ConnectionHistoryRepository
import com.miratra.mdm.firewall.data.FirewallPolicyRepository
import com.miratra.mdm.routes.data.RouteRepository
import com.miratra.mdm.routes.domain.RouteNetworkApplier
import com.miratra.mdm.routes.domain.RouteSiteRestriction
import kotlinx.coroutines.Dispatchers
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** Runs the service for [intent] with the dependencies the app's component hands it, until its tunnel is up. */
internal fun runBlockerVpnService(
    intent: Intent,
    preferences: PreferencesManager,
    settings: SettingsRepository,
    firewall: FirewallPolicyRepository,
    websites: WebsiteBlockRepository,
    history: ConnectionHistoryRepository,
): BlockerVpnService {
    val context = RuntimeEnvironment.getApplication()
    val dpm = context.getSystemService(DevicePolicyManager::class.java)!!
    val routes = RouteRepository(preferences)
    val service = Robolectric.buildService(BlockerVpnService::class.java, intent).get()
    service.firewallRepository = firewall
    service.dnsBlocklistRepository = DnsBlocklistRepository(context, preferences)
    service.websiteBlockRepository = websites
    service.connectionHistoryRecorder = ConnectionHistoryRecorder_Factory.newInstance(history)
    service.devicePolicyManager = dpm
    // The route applier gets a RouteRepository and a RouteSiteRestriction built over the same
    // preferences, settings and firewall repository.
    service.routeNetworkApplier = RouteNetworkApplier(
        context, dpm, settings, routes, RouteSiteRestriction(context, dpm, settings, firewall, routes, preferences),
    )
    // With Unconfined, work the service launches starts on the calling thread.
    service.workDispatcher = Dispatchers.Unconfined
    // Robolectric hands out no VPN interface; the stand-in tunnel reads no packets.
    service.tunnelOpener = { -1 }
    // Flags 0 and start id 1, as for a first plain start.
    service.onStartCommand(intent, 0, 1)
    // Polls every 10 ms for up to 5 s. On timeout the service is returned anyway, with its engine
    // still null.
    val deadline = System.currentTimeMillis() + 5_000
    // The engine field is read while holding the service's monitor.
    while (synchronized(service) { service.firestackEngine } == null && System.currentTimeMillis() < deadline) {
        Thread.sleep(10)
    }
    return service
}
