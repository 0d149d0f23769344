package com.miratra.mdm.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.ParcelFileDescriptor
import androidx.annotation.StringRes
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import com.miratra.mdm.MiraTraDeviceAdminReceiver
import com.miratra.mdm.R
import com.miratra.mdm.data.local.PreferencesManager
import com.miratra.mdm.dns.DnsBlocklistRepository
import com.miratra.mdm.dns.WebsiteBlockRepository
import com.miratra.mdm.firewall.data.ConnectionHistoryRecorder
import com.miratra.mdm.firewall.data.FirewallCaptureSessionStore
import com.miratra.mdm.firewall.data.FirewallPolicyRepository
import com.miratra.mdm.firewall.engine.FirestackEngineAdapter
import com.miratra.mdm.firewall.engine.FirewallRuleSnapshot
import com.miratra.mdm.firewall.engine.FirewallTunnelLayout
import com.miratra.mdm.firewall.engine.NetworkBlockLayer
import com.miratra.mdm.network.NetworkGuardCoordinator
import com.miratra.mdm.network.ProjectionDiagnostics
import com.miratra.mdm.network.TunnelMode
import com.miratra.mdm.routes.domain.RouteNetworkApplier
import com.miratra.mdm.utils.FileLogger
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * The network guard's tunnel: the one local VPN that every MiraTra network mode runs through.
 *
 * What the tunnel carries and refuses follows the [TunnelMode] that [NetworkGuardCoordinator]
 * records for the owners of the Always-On VPN slot:
 * - [TunnelMode.PER_APP_FIREWALL]: only the apps under a firewall policy (and the app of a capture
 *   session) are routed, and the filter lockdown is written for them;
 * - [TunnelMode.DNS_FILTER_ALL], [TunnelMode.FILTER_ALL_WITH_APP_RULES]: every app but this one is
 *   routed and its lookups are checked against the device-wide site and ad lists;
 * - [TunnelMode.BLOCK_DEVICE], [TunnelMode.BLOCK_EVERYTHING], [TunnelMode.BLOCK_EXCEPT_ROUTE]:
 *   every app is routed and a [NetworkBlockLayer] refuses the traffic of all but its exempt apps.
 * The decisions themselves are [FirestackEngineAdapter]'s.
 *
 * Driven by intents: [ACTION_START] (also a sticky restart and the system's Always-On start),
 * [ACTION_RELOAD_RULES], [ACTION_REBUILD_INTERFACE] and [ACTION_STOP]. They are handled one at a
 * time, in order, off the main thread.
 */
@AndroidEntryPoint
class BlockerVpnService : Hilt_BlockerVpnService() {

    // Set by Hilt in onCreate (see BlockerVpnService_MembersInjector).
    @Inject
    lateinit var firewallRepository: FirewallPolicyRepository

    @Inject
    lateinit var dnsBlocklistRepository: DnsBlocklistRepository

    @Inject
    lateinit var websiteBlockRepository: WebsiteBlockRepository

    @Inject
    lateinit var connectionHistoryRecorder: ConnectionHistoryRecorder

    @Inject
    lateinit var devicePolicyManager: DevicePolicyManager

    @Inject
    lateinit var routeNetworkApplier: RouteNetworkApplier

    /**
     * The engine of the tunnel that is up, or null. Written under this service's lock, and read
     * under it too (RulesSnapshotCollector drops the snapshots of an engine that is no longer this).
     */
    internal var firestackEngine: FirestackEngineAdapter? = null
        private set

    /** What the running tunnel was built for; guarded by this service's lock like [firestackEngine]. */
    private var runningPlan: TunnelPlan? = null

    /** Feeds rule changes to the running engine; guarded by this service's lock. */
    private var snapshotJob: Job? = null

    /** Where the commands run; a test may set it before the first command. */
    internal var workDispatcher: CoroutineDispatcher = Dispatchers.IO

    /**
     * Establishes the VPN interface for a plan and gives up its descriptor to the caller; null
     * when Android refuses it. A test may replace it, since Robolectric's VpnService hands out no
     * interface.
     */
    internal var tunnelOpener: (TunnelPlan) -> Int? = { plan -> establishInterface(plan)?.detachFd() }

    private var scope: CoroutineScope? = null

    private val commands = Channel<Command>(Channel.UNLIMITED)

    /** The capture session lives in the same preferences the app's PreferencesManager is given. */
    private val captureSessionStore by lazy {
        FirewallCaptureSessionStore(PreferencesManager(getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)))
    }

    /** One intent, with the start id that stopping on its behalf has to name. */
    private class Command(val action: String, val startId: Int)

    /**
     * What a tunnel is built for. Two equal plans give the same interface and the same engine
     * settings, so a running tunnel with an equal plan is kept.
     *
     * [routedPackages] are the apps routed through the tunnel, or null for every app but
     * [excludedPackages]. [selectedPackages] are the apps the per-app firewall wants routed,
     * installed or not (the lockdown record that tells a reinstall to rebuild).
     */
    internal data class TunnelPlan(
        val mode: TunnelMode,
        val routedPackages: Set<String>?,
        val excludedPackages: Set<String>,
        val selectedPackages: Set<String>,
        val blockLayer: NetworkBlockLayer,
        val captureSession: FirewallCaptureSessionStore.Session?,
    )

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A sticky restart brings no intent and the system's Always-On start brings the
        // VpnService interface action: both are starts.
        val action = when (val requested = intent?.action) {
            ACTION_STOP, ACTION_RELOAD_RULES, ACTION_REBUILD_INTERFACE, ACTION_START -> requested
            null, SERVICE_INTERFACE -> ACTION_START
            else -> {
                FileLogger.log(TAG, "Unknown action $requested handled as a start.")
                ACTION_START
            }
        }
        // Every action but stop arrives through startForegroundService, so the service goes to
        // the foreground here, before any work, even when it then decides to stop.
        if (action != ACTION_STOP) promoteToForeground(NetworkGuardCoordinator.tunnelMode(this))
        enqueue(Command(action, startId))
        return if (action == ACTION_STOP) START_NOT_STICKY else START_STICKY
    }

    private fun enqueue(command: Command) {
        if (scope == null) {
            val worker = CoroutineScope(SupervisorJob() + workDispatcher)
            scope = worker
            worker.launch {
                for (next in commands) handle(next)
            }
        }
        commands.trySend(command)
    }

    private suspend fun handle(command: Command) {
        try {
            if (command.action == ACTION_STOP) {
                FileLogger.log(TAG, "Stop requested.")
                shutDown(command.startId)
            } else {
                ensureTunnel(command)
            }
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (error: Exception) {
            FileLogger.log(TAG, "${command.action.substringAfterLast('.')} failed: ${error.javaClass.simpleName}: ${error.message}")
            // A failure that left no tunnel up leaves nothing to keep the service for.
            if (synchronized(this) { firestackEngine } == null) shutDown(command.startId)
        }
    }

    /**
     * Brings the tunnel in line with the slot's owners: stops it when no owner is left, keeps a
     * running tunnel whose plan still holds (refreshing its rules in place), and otherwise
     * establishes the interface anew. [ACTION_REBUILD_INTERFACE] always establishes it anew.
     */
    private suspend fun ensureTunnel(command: Command) {
        val admin = MiraTraDeviceAdminReceiver.getComponentName(this)
        val owners = NetworkGuardCoordinator.owners(this, devicePolicyManager, admin)
        if (owners.isEmpty()) {
            FileLogger.log(TAG, "No network mode holds the Always-On VPN; the tunnel stops.")
            shutDown(command.startId)
            return
        }
        val mode = NetworkGuardCoordinator.tunnelMode(this)
        promoteToForeground(mode)
        val snapshot = loadSnapshot()
        val plan = planTunnel(mode, snapshot)
        val running = synchronized(this) { firestackEngine?.takeIf { runningPlan == plan } }
        if (running != null && command.action != ACTION_REBUILD_INTERFACE) {
            running.updateSnapshot(snapshot)
            lockToTunnel(plan, admin)
            FileLogger.log(TAG, "Tunnel kept in $mode for $owners; rules refreshed in place.")
            return
        }
        openTunnel(plan, snapshot, admin, command.startId)
    }

    private suspend fun loadSnapshot(): FirewallRuleSnapshot =
        try {
            firewallRepository.loadSnapshot()
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (error: Exception) {
            FileLogger.log(TAG, "Firewall rules could not be read (${error.javaClass.simpleName}); the tunnel starts without them.")
            FirewallRuleSnapshot()
        }

    private suspend fun planTunnel(mode: TunnelMode, snapshot: FirewallRuleSnapshot): TunnelPlan {
        val self = packageName
        val capture = captureSessionStore.active()
        return when (mode) {
            TunnelMode.PER_APP_FIREWALL -> {
                val selected = snapshot.selectedPackages + setOfNotNull(capture?.packageName)
                // Android refuses to route an app that is not installed. With nothing left this
                // app alone is routed, since an empty allowed list would route every app.
                val routed = selected.filterTo(sortedSetOf()) { isInstalled(it) }.ifEmpty { setOf(self) }
                TunnelPlan(mode, routed, emptySet(), selected, NetworkBlockLayer.OFF, capture)
            }
            TunnelMode.DNS_FILTER_ALL, TunnelMode.FILTER_ALL_WITH_APP_RULES ->
                TunnelPlan(mode, null, setOf(self), emptySet(), NetworkBlockLayer.OFF, capture)
            TunnelMode.BLOCK_DEVICE -> blockingPlan(
                mode,
                NetworkBlockLayer(active = true, reason = NetworkBlockLayer.REASON_DEVICE_BLOCK),
                capture,
            )
            TunnelMode.BLOCK_EVERYTHING -> blockingPlan(
                mode,
                NetworkBlockLayer(
                    // Until the monitor has found the network NetFree-filtered, it counts as not.
                    active = NetfreeMonitorService.status.value?.isBlocked != false,
                    exemptPackages = setOf(self),
                    reason = NetworkBlockLayer.REASON_NETFREE,
                    exemptUids = setOf(NetworkBlockLayer.GPS_UID),
                ),
                capture,
            )
            TunnelMode.BLOCK_EXCEPT_ROUTE -> blockingPlan(
                mode,
                NetworkBlockLayer(
                    active = true,
                    exemptPackages = routeExemptPackages() + self,
                    reason = NetworkBlockLayer.REASON_ROUTE_ONLY,
                    exemptUids = setOf(NetworkBlockLayer.GPS_UID),
                ),
                capture,
            )
        }
    }

    /** The blocking modes route every app, this one included: the layer decides who gets through. */
    private fun blockingPlan(
        mode: TunnelMode,
        layer: NetworkBlockLayer,
        capture: FirewallCaptureSessionStore.Session?,
    ) = TunnelPlan(mode, null, emptySet(), emptySet(), layer, capture)

    private suspend fun routeExemptPackages(): Set<String> =
        try {
            routeNetworkApplier.exemptPackages()
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (error: Exception) {
            FileLogger.log(TAG, "The route's apps could not be read (${error.javaClass.simpleName}); only MiraTra gets through.")
            emptySet()
        }

    private fun isInstalled(packageName: String): Boolean =
        runCatching { packageManager.getApplicationInfo(packageName, 0) }.isSuccess

    /**
     * Establishes the interface for [plan] and starts an engine on it in place of the running
     * one. The new interface is established before the old engine stops, so traffic moves from
     * one to the other without a gap outside the tunnel.
     */
    private fun openTunnel(plan: TunnelPlan, snapshot: FirewallRuleSnapshot, admin: ComponentName, startId: Int) {
        val fd = runCatching { tunnelOpener(plan) }
            .onFailure { FileLogger.log(TAG, "The VPN interface was refused: ${it.javaClass.simpleName}: ${it.message}") }
            .getOrNull()
        if (fd == null) {
            // establish() gives null without VPN consent, or when another app's VPN holds it.
            FileLogger.log(TAG, "No VPN interface for ${plan.mode}; the tunnel stops.")
            shutDown(startId)
            return
        }
        // One firestack tunnel at a time: the old engine stops before the new one starts.
        closeTunnel()
        val engine = FirestackEngineAdapter(
            this,
            snapshot,
            ConnectionRecordFunction(connectionHistoryRecorder),
            DeviceWideBlockedFunction(this),
            DeviceWideBlockSourceFunction(this),
            plan.blockLayer,
            plan.mode,
            plan.captureSession,
        )
        try {
            engine.start(fd, MTU)
        } catch (error: Exception) {
            // Only the tunnel's opening throws, before the tunnel owns the descriptor.
            FileLogger.log(TAG, "The firestack tunnel did not start: ${error.javaClass.simpleName}: ${error.message}")
            if (fd >= 0) runCatching { ParcelFileDescriptor.adoptFd(fd).close() }
            shutDown(startId)
            return
        }
        synchronized(this) {
            firestackEngine = engine
            runningPlan = plan
        }
        val collector = RulesSnapshotCollector(this, engine)
        val feed = scope?.launch {
            try {
                firewallRepository.snapshots.collect(collector)
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (error: Exception) {
                FileLogger.log(TAG, "Rule changes no longer reach the tunnel: ${error.javaClass.simpleName}")
            }
        }
        // The tunnel may have been closed meanwhile (onRevoke); its feed then ends with it.
        synchronized(this) {
            if (firestackEngine === engine) snapshotJob = feed else feed?.cancel()
        }
        lockToTunnel(plan, admin)
        ProjectionDiagnostics.logTunnel(this, plan.mode.name, plan.routedPackages, plan.excludedPackages)
        FileLogger.log(TAG, "Tunnel up in ${plan.mode}: ${describe(plan)}.")
    }

    private fun establishInterface(plan: TunnelPlan): ParcelFileDescriptor? {
        val builder = Builder()
            .setSession(getString(R.string.app_name))
            .setMtu(MTU)
            .addAddress(FirewallTunnelLayout.IPV4_ADDRESS, FirewallTunnelLayout.IPV4_PREFIX)
            .addAddress(FirewallTunnelLayout.IPV6_ADDRESS, FirewallTunnelLayout.IPV6_PREFIX)
            .addDnsServer(FirewallTunnelLayout.IPV4_DNS)
            .addDnsServer(FirewallTunnelLayout.IPV6_DNS)
            .addRoute("0.0.0.0", 0)
            .addRoute("::", 0)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) builder.setMetered(false)
        val routed = plan.routedPackages
        if (routed != null) {
            // An app uninstalled since the plan was made is refused here and left out.
            val added = routed.filter { app ->
                runCatching { builder.addAllowedApplication(app) }
                    .onFailure { FileLogger.log(TAG, "$app is not routed: ${it.javaClass.simpleName}") }
                    .isSuccess
            }
            if (added.isEmpty()) builder.addAllowedApplication(packageName)
        } else {
            plan.excludedPackages.forEach { app ->
                runCatching { builder.addDisallowedApplication(app) }
                    .onFailure { FileLogger.log(TAG, "$app is not excluded: ${it.javaClass.simpleName}") }
            }
        }
        return builder.establish()
    }

    /**
     * The filter modes lock the slot to the tunnel (the per-app firewall for its selected apps,
     * the filters of every app for all of them); the blocking modes got their lockdown with
     * their claim, which lockToTunnel leaves alone.
     */
    private fun lockToTunnel(plan: TunnelPlan, admin: ComponentName) {
        val routed = when (plan.mode) {
            TunnelMode.PER_APP_FIREWALL -> plan.selectedPackages
            TunnelMode.DNS_FILTER_ALL, TunnelMode.FILTER_ALL_WITH_APP_RULES -> null
            TunnelMode.BLOCK_DEVICE, TunnelMode.BLOCK_EVERYTHING, TunnelMode.BLOCK_EXCEPT_ROUTE -> return
        }
        runCatching { NetworkGuardCoordinator.lockToTunnel(this, devicePolicyManager, admin, routed) }
            .onFailure { FileLogger.log(TAG, "The tunnel lockdown was not written: ${it.javaClass.simpleName}") }
    }

    private fun describe(plan: TunnelPlan): String {
        val routing = plan.routedPackages?.let { "${it.size} app(s) routed" }
            ?: plan.excludedPackages.takeIf { it.isNotEmpty() }?.let { "every app but $it routed" }
            ?: "every app routed"
        val layer = plan.blockLayer.takeIf { it.active }
            ?.let { ", ${it.reason} block with ${it.exemptPackages.size} app(s) exempt" }
            .orEmpty()
        val capture = plan.captureSession?.let { ", capturing ${it.packageName}" }.orEmpty()
        return "$routing$layer$capture"
    }

    /** Stops the running engine and its rule feed; the interface closes with the engine. */
    private fun closeTunnel() {
        val (engine, job) = synchronized(this) {
            val current = firestackEngine to snapshotJob
            firestackEngine = null
            runningPlan = null
            snapshotJob = null
            current
        }
        job?.cancel()
        engine?.let { running ->
            runCatching { running.stop() }
                .onFailure { FileLogger.log(TAG, "The firestack tunnel did not stop cleanly: ${it.javaClass.simpleName}") }
            FileLogger.log(TAG, "Tunnel down.")
        }
    }

    /**
     * Closes the tunnel and stops the service, unless a start newer than [startId] arrived: that
     * one is handled next and brings the tunnel up again.
     */
    private fun shutDown(startId: Int) {
        closeTunnel()
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
        stopSelf(startId)
    }

    /** The VPN consent was withdrawn, or another app's VPN took over. */
    override fun onRevoke() {
        FileLogger.log(TAG, "The VPN was revoked; the tunnel stops.")
        closeTunnel()
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
        super.onRevoke()
    }

    override fun onDestroy() {
        scope?.cancel()
        scope = null
        commands.close()
        closeTunnel()
        super.onDestroy()
    }

    /**
     * Whether a lookup of [domain] (normalized) is refused in the DNS filter modes: by the site
     * filter (own list and enabled categories, minus the allowed sites), or by the ad and tracker
     * list while that category is on and the site is not allowed.
     */
    fun isDeviceWideBlocked(domain: String): Boolean =
        websiteBlockRepository.matches(domain) ||
            (websiteBlockRepository.adTrackersEnabled &&
                !websiteBlockRepository.isAllowed(domain) &&
                dnsBlocklistRepository.matches(domain))

    /** Which list refuses [domain], for the history's reason; asked only after [isDeviceWideBlocked]. */
    fun deviceWideBlockSource(domain: String): String = when {
        websiteBlockRepository.isOwnBlocked(domain) -> SOURCE_OWN_LIST
        websiteBlockRepository.matches(domain) -> SOURCE_CATEGORY_LIST
        else -> SOURCE_AD_LIST
    }

    private fun promoteToForeground(mode: TunnelMode) {
        val manager = getSystemService(NotificationManager::class.java)
        // Notification channels exist only from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager?.createNotificationChannel(
                NotificationChannel(
                    CHANNEL_ID,
                    getString(R.string.vpn_notification_channel_name),
                    NotificationManager.IMPORTANCE_LOW,
                ).apply { description = getString(R.string.vpn_notification_channel_description) }
            )
        }
        val openApp = packageManager.getLaunchIntentForPackage(packageName)?.let {
            PendingIntent.getActivity(
                this,
                NOTIFICATION_ID,
                it,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
        }
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_vpn_lock)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(getString(notificationText(mode)))
            .setContentIntent(openApp)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .setOngoing(true)
            .setSilent(true)
            .build()
        runCatching {
            // From API 34 the foreground service type is passed explicitly; an Always-On VPN is
            // system-exempted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                runCatching {
                    startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SYSTEM_EXEMPTED)
                }.getOrElse { startForeground(NOTIFICATION_ID, notification) }
            } else {
                startForeground(NOTIFICATION_ID, notification)
            }
        }.onFailure {
            FileLogger.log(TAG, "The tunnel could not go to the foreground: ${it.javaClass.simpleName}")
        }
    }

    companion object {
        private const val TAG = "BlockerVpn"

        const val ACTION_START = "com.miratra.mdm.firewall.ACTION_START"
        const val ACTION_STOP = "com.miratra.mdm.firewall.ACTION_STOP"
        const val ACTION_RELOAD_RULES = "com.miratra.mdm.firewall.ACTION_RELOAD_RULES"
        const val ACTION_REBUILD_INTERFACE = "com.miratra.mdm.firewall.ACTION_REBUILD_INTERFACE"

        /** Reasons recorded for a lookup refused by the device-wide lists. */
        const val SOURCE_OWN_LIST = "SITE_FILTER_OWN_LIST"
        const val SOURCE_CATEGORY_LIST = "SITE_FILTER_CATEGORY"
        const val SOURCE_AD_LIST = "AD_TRACKER_LIST"

        private const val CHANNEL_ID = "blocker_vpn"
        private const val NOTIFICATION_ID = 1002
        private const val MTU = 1500

        /** The file AppModule.provideSharedPreferences opens for PreferencesManager. */
        private const val PREFS_NAME = "secure_guard_prefs"

        @StringRes
        private fun notificationText(mode: TunnelMode): Int = when (mode) {
            TunnelMode.PER_APP_FIREWALL -> R.string.vpn_notification_content
            TunnelMode.DNS_FILTER_ALL -> R.string.vpn_notification_content_dns_ad_block
            TunnelMode.FILTER_ALL_WITH_APP_RULES -> R.string.vpn_notification_content_filter_and_firewall
            TunnelMode.BLOCK_EVERYTHING -> R.string.vpn_notification_content_blocking
            TunnelMode.BLOCK_DEVICE -> R.string.vpn_notification_content_device_block
            TunnelMode.BLOCK_EXCEPT_ROUTE -> R.string.vpn_notification_content_route_network
        }
    }
}
