/*
 * Runs BlockerVpnService under Robolectric with real repositories over a named Room database and
 * the shared preferences file, then drives its tunnel through ShadowIntra. The tests check per-app
 * firewall rules, device-wide domain blocking and the always-on VPN slot.
 * AlwaysOnVpnShadowDevicePolicyManager holds the always-on package and lockdown flag that
 * NetworkGuardCoordinator sets and reads. The first two tests start the service through
 * runBlockerVpnService and send flows or queries as UID, which the package manager shadow maps to
 * APP; the third exercises only the coordinator.
 */
package com.miratra.mdm.services

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.room.Room
import com.brarivex.firestack.standin.ShadowIntra
import com.miratra.mdm.MiraTraDeviceAdminReceiver
import com.miratra.mdm.data.db.AppDatabase
import com.miratra.mdm.data.local.PreferencesManager_Factory
import com.miratra.mdm.data.repository.SettingsRepositoryImpl_Factory
import com.miratra.mdm.dns.WebsiteBlockRepository
import com.miratra.mdm.dns.WebsiteBlocklistCatalog
import com.miratra.mdm.features.impl.BlockInternetVpnFeature
import com.miratra.mdm.firewall.data.ConnectionHistoryRepositoryImpl_Factory
import com.miratra.mdm.firewall.data.FirewallPolicyRepositoryImpl_Factory
import com.miratra.mdm.firewall.engine.FirewallTunnelLayout
import com.miratra.mdm.firewall.model.FirewallProtocol
import com.miratra.mdm.firewall.model.FirewallRule
import com.miratra.mdm.firewall.model.FirewallRuleAction
import com.miratra.mdm.firewall.model.FirewallRuleType
import com.miratra.mdm.network.NetworkGuardCoordinator
import com.miratra.mdm.network.NetworkGuardOwner
import com.miratra.mdm.standin.LocalListServer
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDevicePolicyManager
import org.robolectric.shadows.ShadowVpnService

/** Robolectric's DevicePolicyManager keeps no Always-On VPN slot; this one keeps it. */
@Implements(DevicePolicyManager::class)
class AlwaysOnVpnShadowDevicePolicyManager : ShadowDevicePolicyManager() {
    /**
     * Null until a package is set, and a null package clears it again.
     */
    private var alwaysOn: String? = null
    private var lockdown = false

    @Implementation
    fun setAlwaysOnVpnPackage(admin: ComponentName, vpnPackage: String?, lockdownEnabled: Boolean) {
        alwaysOn = vpnPackage
        lockdown = lockdownEnabled
    }

    /**
     * The allowlist is dropped; the package and lockdown flag are stored as in the three-argument
     * form.
     */
    @Implementation
    fun setAlwaysOnVpnPackage(admin: ComponentName, vpnPackage: String?, lockdownEnabled: Boolean, allowlist: Set<String>?) =
        setAlwaysOnVpnPackage(admin, vpnPackage, lockdownEnabled)

    /**
     * admin is ignored: each shadow keeps one slot, whichever admin asks.
     */
    @Implementation
    fun getAlwaysOnVpnPackage(admin: ComponentName): String? = alwaysOn

    @Implementation
    fun isAlwaysOnVpnLockdownEnabled(admin: ComponentName): Boolean = lockdown
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AlwaysOnVpnShadowDevicePolicyManager::class])
class BlockerVpnServiceTest {

    private val context = RuntimeEnvironment.getApplication()
    private val dpm = context.getSystemService(DevicePolicyManager::class.java)!!
    private val admin = MiraTraDeviceAdminReceiver.getComponentName(context)
    private val database = Room.databaseBuilder(context, AppDatabase::class.java, "app_database")
        .allowMainThreadQueries().build()
    private val preferences = PreferencesManager_Factory.newInstance(
        context.getSharedPreferences("secure_guard_prefs", Context.MODE_PRIVATE),
    )
    private val settings = SettingsRepositoryImpl_Factory.newInstance(preferences, database.blockedAppCacheDao())
    private val firewall = FirewallPolicyRepositoryImpl_Factory.newInstance(database.firewallDao())
    private val websites = WebsiteBlockRepository(context, preferences)

    init {
        shadowOf(dpm).setDeviceOwner(admin)
        // Maps UID to APP, so a flow from UID is judged by APP's rules.
        shadowOf(context.packageManager).setPackagesForUid(UID, APP)
        // VPN consent was given.
        ShadowVpnService.setPrepareResult(null)
    }

    @After
    fun close() = database.close()

    /**
     * The service shares this test's preferences, settings, firewall and website repositories, and
     * its history repository writes to the same database.
     */
    private fun run(intent: Intent): BlockerVpnService = runBlockerVpnService(
        intent, preferences, settings, firewall, websites, ConnectionHistoryRepositoryImpl_Factory.newInstance(database.firewallDao()),
    )

    /** History rows as (destination, decision, reason), once [expected] rows are in. */
    private fun history(expected: Int): List<List<String>> {
        // Polls every 20 ms for up to 5 s and then returns whatever rows exist, so a short list
        // shows up in the failed assertion instead of hanging.
        val deadline = System.currentTimeMillis() + 5_000
        while (true) {
            // Ordering by id gives insertion order, and all three columns are read as strings.
            val rows = database.openHelper.readableDatabase.query(
                "SELECT normalized_destination, last_decision, decision_reason FROM connection_history ORDER BY id",
            ).use { c -> List(c.count) { c.moveToPosition(it); listOf(c.getString(0), c.getString(1), c.getString(2)) } }
            if (rows.size >= expected || System.currentTimeMillis() > deadline) return rows
            Thread.sleep(20)
        }
    }

    @Test
    fun firewallRefusesTheAppsBlockedDomainPassesAnotherAndRecordsBoth() = runBlocking {
        // Replaces APP's USER-source managed rules with one suffix rule, so cdn.blocked.example
        // matches it and open.example does not.
        firewall.replaceManagedRules(
            APP, "USER",
            listOf(
                FirewallRule(
                    packageName = APP, ruleType = FirewallRuleType.DOMAIN_SUFFIX, action = FirewallRuleAction.BLOCK,
                    value = "blocked.example", protocol = FirewallProtocol.ANY, priority = 100, source = "USER",
                    createdAtEpochMs = 0, updatedAtEpochMs = 0,
                ),
            ),
            enabled = true,
        )
        // Applying the policy starts the service; the intent it started is taken from the shadow
        // and run.
        BlockInternetVpnFeature.applyPolicy(context, dpm, admin, true)
        run(shadowOf(context).nextStartedService)
        val tunnel = ShadowIntra.tunnel()
        // Both flows use the tunnel's own IPv4 address with port 40000 as their source.
        val source = "${FirewallTunnelLayout.IPV4_ADDRESS}:40000"

        // flow returns false for a refused connection and true for one let through.
        assertFalse(tunnel.flow(TCP, UID, source, "192.0.2.10:443", "cdn.blocked.example"))
        assertTrue(tunnel.flow(TCP, UID, source, "192.0.2.20:443", "open.example"))
        // The blocked row carries RULE: followed by the matching rule's value; the passed row
        // carries NO_MATCHING_RULE.
        assertEquals(
            listOf(
                listOf("cdn.blocked.example", "BLOCKED", "RULE:blocked.example"),
                listOf("open.example", "ALLOWED", "NO_MATCHING_RULE"),
            ),
            history(2),
        )
    }

    @Test
    fun deviceWideBlockRefusesOwnAndRefreshedListsAndAnswersAnother() {
        // The list host is a server on this machine, named by the setting.
        val lists = Files.createTempDirectory("lists")
        // Writes 1_001 lines: 1_000 generated names plus new.bypass.example last, so the name
        // checked below is the file's final entry.
        Files.write(
            lists.resolve("doh-vpn-proxy-bypass-onlydomains.txt"),
            (List(1_000) { "bypass$it.example" } + "new.bypass.example").joinToString("\n").toByteArray(),
        )
        LocalListServer(lists).use { server ->
            server.trustClient()
            preferences.saveString(WebsiteBlocklistCatalog.KEY_BASE_URL, server.baseUrl())
            websites.setCategoryEnabled(WebsiteBlocklistCatalog.FILTER_BYPASS, true)
            // UPDATED means the list was fetched. The server closes when use ends, so the blocking
            // checked below relies on the stored copy.
            assertEquals(WebsiteBlockRepository.RefreshOutcome.UPDATED, runBlocking { websites.refresh() })
        }
        websites.addCustomDomain("listed.example").getOrThrow()
        // claim must succeed before the service starts.
        assertTrue(NetworkGuardCoordinator.claim(context, dpm, admin, NetworkGuardOwner.DNS_AD_BLOCK))
        run(Intent(context, BlockerVpnService::class.java).setAction(BlockerVpnService.ACTION_START))
        val tunnel = ShadowIntra.tunnel()

        // An empty answer list means the query was blocked, while other.example's answer comes
        // back unchanged.
        assertEquals(emptyList<String>(), tunnel.query(UID, "www.listed.example", listOf("192.0.2.30")))
        assertEquals(emptyList<String>(), tunnel.query(UID, "new.bypass.example", listOf("192.0.2.31")))
        assertEquals(listOf("192.0.2.40"), tunnel.query(UID, "other.example", listOf("192.0.2.40")))
    }

    @Test
    fun alwaysOnSlotPassesBetweenOwnersAsTheCoordinatorSays() {
        // The filters share the slot; the device-wide block takes it alone and switches them off.
        NetworkGuardCoordinator.claim(context, dpm, admin, NetworkGuardOwner.APP_FIREWALL)
        NetworkGuardCoordinator.claim(context, dpm, admin, NetworkGuardOwner.DNS_AD_BLOCK)
        assertEquals(
            setOf(NetworkGuardOwner.APP_FIREWALL, NetworkGuardOwner.DNS_AD_BLOCK),
            NetworkGuardCoordinator.owners(context, dpm, admin),
        )
        // Claiming DEVICE_NETWORK_BLOCK with lockdown leaves it as the only owner and turns the
        // app firewall feature off.
        NetworkGuardCoordinator.claim(context, dpm, admin, NetworkGuardOwner.DEVICE_NETWORK_BLOCK, lockdown = true)
        assertEquals(setOf(NetworkGuardOwner.DEVICE_NETWORK_BLOCK), NetworkGuardCoordinator.owners(context, dpm, admin))
        assertFalse(NetworkGuardCoordinator.isFeatureEnabled(context, NetworkGuardOwner.APP_FIREWALL))
        assertTrue(dpm.isAlwaysOnVpnLockdownEnabled(admin))

        // release must succeed and empty the slot, so getAlwaysOnVpnPackage reads null.
        assertTrue(NetworkGuardCoordinator.release(context, dpm, admin, NetworkGuardOwner.DEVICE_NETWORK_BLOCK))
        assertNull(dpm.getAlwaysOnVpnPackage(admin))
    }

    private companion object {
        const val APP = "org.example.chat"
        const val UID = 10123
        const val TCP = 6
    }
}
