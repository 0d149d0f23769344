package com.miratra.mdm.firewall.engine

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.VpnService
import com.brarivex.firestack.backend.Backend
import com.brarivex.firestack.backend.DNSOpts
import com.brarivex.firestack.backend.DNSSummary
import com.brarivex.firestack.backend.ServerSummary
import com.brarivex.firestack.backend.Tab
import com.brarivex.firestack.intra.Bridge
import com.brarivex.firestack.intra.FlowSummary
import com.brarivex.firestack.intra.Intra
import com.brarivex.firestack.intra.Mark
import com.brarivex.firestack.intra.PreMark
import com.brarivex.firestack.intra.Tunnel
import com.brarivex.firestack.settings.Settings
import com.miratra.mdm.firewall.data.FirewallCaptureSessionStore
import com.miratra.mdm.firewall.engine.RuleEvaluator.Decision
import com.miratra.mdm.firewall.engine.RuleEvaluator.Verdict
import com.miratra.mdm.firewall.model.ConnectionEvent
import com.miratra.mdm.firewall.model.FirewallProtocol
import com.miratra.mdm.firewall.model.MetadataSource
import com.miratra.mdm.firewall.model.NetworkType
import com.miratra.mdm.network.TunnelMode
import com.miratra.mdm.utils.FileLogger

/**
 * The firewall's side of the firestack tunnel: opens the tunnel on the VPN interface and answers
 * its DNS and flow callbacks with the firewall's decisions.
 *
 * A lookup or connection is refused when [networkBlockLayer] blocks its app, in the DNS filter
 * modes when one of its names is blocked device-wide, and in the app-rule modes when the app's
 * policy and rules say so ([RuleEvaluator]). Decisions for apps with a policy, and for the app of
 * a capture session, go to [recordConnection]: refused lookups, and every connection.
 */
class FirestackEngineAdapter(
    private val vpnService: VpnService,
    snapshot: FirewallRuleSnapshot,
    private val recordConnection: (ConnectionEvent) -> Unit,
    private val isDeviceWideBlocked: (String) -> Boolean,
    private val deviceWideBlockSource: (String) -> String,
    private val networkBlockLayer: NetworkBlockLayer,
    private val tunnelMode: TunnelMode,
    private val captureSession: FirewallCaptureSessionStore.Session?,
) : Bridge {
    @Volatile
    private var snapshot: FirewallRuleSnapshot = snapshot

    @Volatile
    private var tunnel: Tunnel? = null

    private val connectivityManager = vpnService.getSystemService(ConnectivityManager::class.java)

    private val dnsNames = DnsAnswerNames()

    private val dnsHealth = TunnelDnsHealth()

    private val blockLog = BlockLogSummary()

    /** The underlying network's DNS servers become the tunnel's system resolver. */
    private val dnsWatcher = UnderlyingDnsWatcher(connectivityManager) { servers ->
        tunnel?.let { Intra.setSystemDNS(it, servers.joinToString(",")) }
    }

    /** Opens the tunnel on the VPN interface [fd], which the tunnel then owns. */
    fun start(fd: Int, mtu: Int) {
        // The fifth argument takes the resolver endpoints the tunnel answers on; the binding names
        // it engine.
        tunnel = Intra.connect(
            Settings.IP46,
            fd.toLong(),
            mtu.toLong(),
            FirewallTunnelLayout.INTERFACE_ADDRESSES,
            FirewallTunnelLayout.RESOLVER_ENDPOINTS,
            Intra.newBuiltinDefaultDNS(),
            this,
        )
        dnsWatcher.start()
        FileLogger.log(TAG, "Tunnel up in $tunnelMode.")
    }

    fun stop() {
        dnsWatcher.stop()
        tunnel?.disconnect()
        tunnel = null
        blockLog.flush()?.let { FileLogger.log(TAG, it) }
        dnsHealth.sessionSummary()?.let { FileLogger.log(TAG, it) }
        dnsNames.clear()
    }

    /** Later lookups and connections are decided by [snapshot]. */
    fun updateSnapshot(snapshot: FirewallRuleSnapshot) {
        this.snapshot = snapshot
    }

    /** The second argument is the socket's descriptor; a protected socket bypasses the tunnel. */
    override fun protect(who: String?, fd: Long) {
        vpnService.protect(fd.toInt())
    }

    override fun bind4(who: String?, addr: String?, fd: Long) = protect(who, fd)

    override fun bind6(who: String?, addr: String?, fd: Long) = protect(who, fd)

    /**
     * Read by position: the queried name, then the asking uid. A null answer lets the tunnel
     * resolve as it would; a refusal goes through [Backend.BlockAll].
     */
    override fun onQuery(fqdn: String?, uid: String?, blocklists: String?, now: Long): DNSOpts? {
        dnsHealth.onQuery()
        val domain = fqdn?.let(::normalizedOrNull) ?: return null
        val owner = uid?.toIntOrNull() ?: Intra.UNKNOWN_UID.toInt()
        val packages = packagesFor(owner)
        val decision = decide(owner, FirewallFlow(packages, FirewallProtocol.ANY, null, null, setOf(domain)))
        if (decision.verdict != Verdict.BLOCKED) return null
        noteBlock(owner, packages, domain, decision.reason, lookup = true)
        record(owner, packages, domain, "", FirewallTunnelLayout.DNS_PORT, PROTOCOL_DNS, decision)
        return DNSOpts().apply { tidcsv = Backend.BlockAll }
    }

    /** Upstream answers are kept as they are. */
    override fun onUpstreamAnswer(id: String?, summary: DNSSummary?, dnsOpts: DNSOpts?, url: String?): DNSOpts? = null

    /** Remembers the names of the answer's addresses, so a later connection to one is named. */
    override fun onResponse(summary: DNSSummary?) {
        // A refusal of this engine's own is no answer from upstream.
        if (summary == null || summary.id == Backend.BlockAll) return
        val addresses = summary.rData.csv()
        normalizedOrNull(summary.qName)?.let { name ->
            dnsNames.record(addresses, name, summary.targets.csv().mapNotNull(::normalizedOrNull))
        }
        dnsHealth.onAddressAnswer(addresses.isNotEmpty(), summary.rCode.toInt(), summary.status.toInt(), summary.cached)
            ?.let { FileLogger.log(TAG, it) }
    }

    override fun preflow(proto: Int, uid: Int, src: String?, dst: String?): PreMark =
        PreMark().apply { setUID(uid.toString()) }

    /** Read by position: the fifth argument holds the destination's names, comma-separated. */
    override fun flow(
        proto: Int,
        uid: Int,
        src: String?,
        dst: String?,
        domains: String?,
        rpid: String?,
        echRid: String?,
        blocklists: String?,
        isBlock: Boolean,
    ): Mark = mark(proto, uid, dst, domains)

    /** An incoming connection is decided by its source, the remote end. */
    override fun inflow(proto: Int, uid: Int, src: String?, dst: String?): Mark = mark(proto, uid, src, null)

    override fun flowing(x: Mark?) = Unit

    /** The decision was recorded when the flow was marked. */
    override fun postflow(summary: FlowSummary?) = Unit

    override fun onProxyAdded(id: String?, kind: String?) = Unit

    override fun onProxyRemoved(id: String?, kind: String?) = Unit

    override fun onProxyUpdated(id: String?, kind: String?) = Unit

    override fun onProxyStopped(id: String?, kind: String?) = Unit

    override fun onProxiesStopped() = Unit

    override fun onDNSAdded(id: String?) = Unit

    override fun onDNSRemoved(id: String?) = Unit

    override fun onDNSStopped() = Unit

    /** The tunnel runs no services of its own here. */
    override fun svcRoute(parent: String?, key: String?, ver: String?, uid: String?, dom: String?): Tab? = null

    override fun onSvcComplete(summary: ServerSummary?) = Unit

    private fun mark(proto: Int, uid: Int, remote: String?, domainsCsv: String?): Mark {
        val packages = packagesFor(uid)
        // "host:port", with an IPv6 host in brackets.
        val ip = remote?.substringBeforeLast(':')?.removeSurrounding("[", "]")
        val port = remote?.substringAfterLast(':', "")?.toIntOrNull()
        val known = ip?.let(dnsNames::namesFor)
        val domains = domainsCsv.csv().mapNotNull(::normalizedOrNull).toSet()
            .ifEmpty { setOfNotNull(known?.requestedName) }
        val protocol = when (proto) {
            PROTO_TCP -> FirewallProtocol.TCP
            PROTO_UDP -> FirewallProtocol.UDP
            else -> FirewallProtocol.ANY
        }
        val flow = FirewallFlow(packages, protocol, ip, port, domains, known?.allNames.orEmpty() - domains)
        val decision = decide(uid, flow)
        val protocolName = if (protocol == FirewallProtocol.ANY) PROTOCOL_ICMP else protocol.name
        if (decision.verdict == Verdict.BLOCKED) {
            noteBlock(uid, packages, remote.orEmpty(), decision.reason, lookup = false)
            if (decision.reason == RuleEvaluator.REASON_NOT_IN_ALLOWLIST && domains.isEmpty()) {
                dnsHealth.onUnnamedAllowlistBlock(protocolName)?.let { FileLogger.log(TAG, it) }
            }
        }
        record(uid, packages, domains.firstOrNull(), ip.orEmpty(), port ?: 0, protocolName, decision)
        return Mark().apply { setPID(if (decision.verdict == Verdict.BLOCKED) Backend.Block else Backend.Base) }
    }

    private fun decide(uid: Int, flow: FirewallFlow): Decision {
        if (networkBlockLayer.blocks(flow.packageNames, uid)) {
            return Decision(Verdict.BLOCKED, networkBlockLayer.reason)
        }
        if (tunnelMode in DEVICE_FILTER_MODES) {
            (flow.domains + flow.blockOnlyDomains).firstOrNull(isDeviceWideBlocked)?.let {
                return Decision(Verdict.BLOCKED, deviceWideBlockSource(it))
            }
        }
        val unruled = Decision(Verdict.ALLOWED, RuleEvaluator.REASON_NO_POLICY)
        if (tunnelMode !in APP_RULE_MODES) return unruled
        val current = snapshot
        // One uid can hold several packages; the strictest of their decisions applies.
        return flow.packageNames
            .map { RuleEvaluator.evaluate(flow, current.policies[it], current.rulesByPackage[it].orEmpty()) }
            .maxByOrNull { it.verdict } ?: unruled
    }

    /** Only apps under a firewall policy, and the app of a capture session, have their history kept. */
    private fun record(
        uid: Int,
        packages: Set<String>,
        domain: String?,
        ip: String,
        port: Int,
        protocol: String,
        decision: Decision,
    ) {
        val current = snapshot
        val packageName = packages.firstOrNull {
            it == captureSession?.packageName || (tunnelMode in APP_RULE_MODES && it in current.selectedPackages)
        } ?: return
        recordConnection(
            ConnectionEvent(
                packageName = packageName,
                uid = uid,
                domain = domain,
                destinationIp = ip,
                destinationPort = port,
                protocol = protocol,
                timestamp = System.currentTimeMillis(),
                decision = decision.verdict.name,
                decisionReason = decision.reason,
                metadataSource = if (domain != null) MetadataSource.DNS else MetadataSource.IP_ONLY,
                networkType = networkType(),
            ),
        )
    }

    private fun noteBlock(uid: Int, packages: Set<String>, target: String, reason: String, lookup: Boolean) {
        if (blockLog.logIndividually()) {
            val what = if (lookup) "lookup of" else "connection to"
            FileLogger.log(TAG, "Blocked $what $target for uid $uid: $reason.")
        }
        blockLog.record(uid, packages, reason, lookup)?.let { FileLogger.log(TAG, it) }
    }

    private fun packagesFor(uid: Int): Set<String> =
        if (uid < 0) emptySet() else vpnService.packageManager.getPackagesForUid(uid).orEmpty().toSet()

    private fun networkType(): NetworkType {
        val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            ?: return NetworkType.OTHER
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkType.WIFI
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkType.CELLULAR
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> NetworkType.ETHERNET
            else -> NetworkType.OTHER
        }
    }

    private fun normalizedOrNull(domain: String): String? = runCatching { RuleEvaluator.normalizeDomain(domain) }.getOrNull()

    private fun String?.csv(): List<String> = orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }

    private companion object {
        const val TAG = "FirestackEngine"

        const val PROTO_TCP = 6

        const val PROTO_UDP = 17

        const val PROTOCOL_DNS = "DNS"

        const val PROTOCOL_ICMP = "ICMP"

        /** Modes in which the apps' own firewall policies apply. */
        val APP_RULE_MODES = setOf(TunnelMode.PER_APP_FIREWALL, TunnelMode.FILTER_ALL_WITH_APP_RULES)

        /** Modes in which the device-wide site and ad lists apply. */
        val DEVICE_FILTER_MODES = setOf(TunnelMode.DNS_FILTER_ALL, TunnelMode.FILTER_ALL_WITH_APP_RULES)
    }
}
