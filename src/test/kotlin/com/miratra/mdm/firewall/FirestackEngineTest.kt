/*
 * Checks FirestackEngineAdapter against a snapshot with one app in BLOCKLIST mode and a
 * DOMAIN_SUFFIX block rule. DNS lookups and TCP flows under the blocked suffix are refused, other
 * traffic passes, and each decision is reported as a ConnectionEvent. The uid is mapped to the
 * package so the engine can tie traffic to the app's policy, and events::add collects what the
 * engine reports. The engine starts without an interface. Queries and flows are then driven by
 * hand through the tunnel from ShadowIntra, and the events are compared after stop().
 */
package com.miratra.mdm.firewall

import android.net.VpnService
import com.brarivex.firestack.standin.ShadowIntra
import com.miratra.mdm.firewall.engine.FirestackEngineAdapter
import com.miratra.mdm.firewall.engine.FirewallRuleSnapshot
import com.miratra.mdm.firewall.engine.FirewallTunnelLayout
import com.miratra.mdm.firewall.engine.NetworkBlockLayer
import com.miratra.mdm.firewall.model.ConnectionEvent
import com.miratra.mdm.firewall.model.FirewallAppPolicy
import com.miratra.mdm.firewall.model.FirewallPolicyMode
import com.miratra.mdm.firewall.model.FirewallProtocol
import com.miratra.mdm.firewall.model.FirewallRule
import com.miratra.mdm.firewall.model.FirewallRuleAction
import com.miratra.mdm.firewall.model.FirewallRuleType
import com.miratra.mdm.network.TunnelMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FirestackEngineTest {

    private val app = "org.example.chat"
    private val uid = 10123

    /**
     * The rule value blocked.example, as a suffix, covers cdn.blocked.example below.
     */
    private val snapshot = FirewallRuleSnapshot(
        policies = mapOf(app to FirewallAppPolicy(app, FirewallPolicyMode.BLOCKLIST)),
        rulesByPackage = mapOf(
            app to listOf(
                FirewallRule(
                    packageName = app,
                    ruleType = FirewallRuleType.DOMAIN_SUFFIX,
                    action = FirewallRuleAction.BLOCK,
                    value = "blocked.example",
                    protocol = FirewallProtocol.ANY,
                    priority = 100,
                    source = "USER",
                    createdAtEpochMs = 0,
                    updatedAtEpochMs = 0,
                ),
            ),
        ),
    )

    @Test
    fun blockRuleRefusesTheAppsLookupsAndConnectionsAndRecordsThem() {
        // Maps uid 10123 to the app so the engine can find the app's policy for that uid's
        // traffic.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setPackagesForUid(uid, app)
        // Filled by the engine through events::add.
        val events = mutableListOf<ConnectionEvent>()
        val engine = FirestackEngineAdapter(
            Robolectric.buildService(VpnService::class.java).create().get(),
            snapshot, events::add, { false }, { "" }, NetworkBlockLayer.OFF, TunnelMode.PER_APP_FIREWALL, null,
        )
        // No interface: the stand-in tunnel reads no packets, it is fed below.
        engine.start(-1, 1500)
        // Taken after start(), once the engine has opened it.
        val tunnel = ShadowIntra.tunnel()
        val source = "${FirewallTunnelLayout.IPV4_ADDRESS}:40000"

        // Mixed case and a trailing dot still match the suffix rule, so the answer comes back
        // empty.
        assertEquals(emptyList<String>(), tunnel.query(uid, "cdn.Blocked.example.", listOf("192.0.2.10")))
        // An unmatched name gets its addresses back unchanged.
        assertEquals(listOf("192.0.2.20"), tunnel.query(uid, "open.example", listOf("192.0.2.20")))
        // The TCP flow to the blocked name is refused.
        assertFalse(tunnel.flow(TCP, uid, source, "192.0.2.10:443", "cdn.blocked.example"))
        // Named only through the earlier DNS answer.
        assertTrue(tunnel.flow(TCP, uid, source, "192.0.2.20:443", ""))
        engine.stop()

        // Three events in order: the DNS refusal, the TCP refusal, and the allowed flow to
        // open.example. The allowed DNS query for open.example does not appear.
        assertEquals(
            listOf(
                listOf("cdn.blocked.example", "DNS", "BLOCKED", "RULE:blocked.example"),
                listOf("cdn.blocked.example", "TCP", "BLOCKED", "RULE:blocked.example"),
                listOf("open.example", "TCP", "ALLOWED", "NO_MATCHING_RULE"),
            ),
            events.map { listOf(it.domain, it.protocol, it.decision, it.decisionReason) },
        )
        // Every event carries the package and uid from the mapping above.
        assertTrue(events.all { it.packageName == app && it.uid == uid })
    }

    private companion object {
        /**
         * 6 is the IP protocol number for TCP.
         */
        const val TCP = 6
    }
}
