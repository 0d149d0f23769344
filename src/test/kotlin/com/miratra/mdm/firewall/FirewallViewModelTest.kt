/*
 * Drives FirewallViewModel over an in-memory Room database and real repositories. It covers VPN
 * consent and the firewall switch, saved rules refusing flows in a running tunnel, grouped capture
 * history, and the Compose screen. Tests call the view model, then settle until its uiState
 * reaches the expected value. When a step starts BlockerVpnService, the recorded start intent goes
 * to run(). run() runs the service with the same preferences, settings and repositories and
 * returns its tunnel, so flows fed in are judged by the rules the view model saved. init makes the
 * admin device owner, installs one app under UID and grants VPN consent, then waits for the app
 * list to load.
 */
package com.miratra.mdm.firewall

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.room.Room
import com.brarivex.firestack.standin.ShadowIntra
import com.brarivex.firestack.standin.StandInTunnel
import com.miratra.mdm.MiraTraDeviceAdminReceiver
import com.miratra.mdm.data.db.AppDatabase
import com.miratra.mdm.data.local.PreferencesManager_Factory
import com.miratra.mdm.data.repository.SettingsRepositoryImpl_Factory
import com.miratra.mdm.dns.WebsiteBlockRepository
import com.miratra.mdm.firewall.data.ConnectionHistoryRepositoryImpl_Factory
import com.miratra.mdm.firewall.data.FirewallCaptureSessionStore_Factory
import com.miratra.mdm.firewall.data.FirewallPolicyRepositoryImpl_Factory
import com.miratra.mdm.firewall.engine.FirewallTunnelLayout
import com.miratra.mdm.firewall.model.ConnectionEvent
import com.miratra.mdm.firewall.model.FirewallPolicyMode
import com.miratra.mdm.firewall.model.FirewallRuleAction
import com.miratra.mdm.firewall.model.MetadataSource
import com.miratra.mdm.firewall.model.NetworkType
import com.miratra.mdm.firewall.ui.FirewallScreen
import com.miratra.mdm.firewall.ui.FirewallViewModel
import com.miratra.mdm.firewall.ui.FirewallViewModel_Factory
import com.miratra.mdm.services.AlwaysOnVpnShadowDevicePolicyManager
import com.miratra.mdm.services.BlockerVpnService
import com.miratra.mdm.services.runBlockerVpnService
import com.miratra.mdm.settle
import com.miratra.mdm.ui.click
import com.miratra.mdm.ui.composedNodes
import com.miratra.mdm.ui.runQueuedComposeWork
import com.miratra.mdm.ui.text
import com.miratra.mdm.ui.theme.MiraTraTheme
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AlwaysOnVpnShadowDevicePolicyManager::class])
class FirewallViewModelTest {

    private val context = RuntimeEnvironment.getApplication()
    private val dpm = context.getSystemService(DevicePolicyManager::class.java)!!
    /**
     * In memory, and every repository below shares it.
     */
    private val database = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()
    private val preferences = PreferencesManager_Factory.newInstance(
        context.getSharedPreferences("secure_guard_prefs", Context.MODE_PRIVATE),
    )
    private val settings = SettingsRepositoryImpl_Factory.newInstance(preferences, database.blockedAppCacheDao())
    /**
     * Both repositories use firewallDao, so the service in run() reads the rules the view model
     * writes and records into the history it shows.
     */
    private val firewall = FirewallPolicyRepositoryImpl_Factory.newInstance(database.firewallDao())
    private val history = ConnectionHistoryRepositoryImpl_Factory.newInstance(database.firewallDao())
    /**
     * The capture session store keeps its state in the same preferences.
     */
    private val model: FirewallViewModel = FirewallViewModel_Factory.newInstance(
        context, firewall, history, settings, FirewallCaptureSessionStore_Factory.newInstance(preferences), dpm,
    )

    init {
        shadowOf(dpm).setDeviceOwner(MiraTraDeviceAdminReceiver.getComponentName(context))
        // One installed app with uid UID, also mapped back to the package below so traffic from
        // UID is tied to it.
        shadowOf(context.packageManager).installPackage(
            PackageInfo().apply {
                packageName = APP
                applicationInfo = ApplicationInfo().apply { packageName = APP; uid = UID }
            },
        )
        shadowOf(context.packageManager).setPackagesForUid(UID, APP)
        // A null prepare result means consent is already given, so enabling needs no consent
        // screen unless a test sets one.
        ShadowVpnService.setPrepareResult(null)
        // Tests begin only after the model has loaded the installed apps.
        settle { model.uiState.value.appsLoaded }
    }

    @After
    fun close() {
        // Queued Compose work runs first, while the database is still open.
        runQueuedComposeWork()
        database.close()
    }

    @Test
    fun theSwitchAsksForConsentThenStartsTheTunnelAndStopsIt() {
        // A non-null prepare result means consent is needed, so enabling only marks the switch
        // pending and starts no service.
        ShadowVpnService.setPrepareResult(Intent("consent"))
        model.setFirewallEnabled(true)
        settle { model.uiState.value.firewallPending }
        assertNull(shadowOf(context).nextStartedService)

        ShadowVpnService.setPrepareResult(null)
        // Consent granted, and prepare now returns null, so the tunnel start goes ahead.
        model.onVpnConsentResult(true)
        settle { model.uiState.value.firewallEnabled && !model.uiState.value.firewallPending }
        // Each nextStartedService call takes the next recorded start: ACTION_START here,
        // ACTION_STOP below.
        assertEquals(BlockerVpnService.ACTION_START, shadowOf(context).nextStartedService.action)

        model.setFirewallEnabled(false)
        settle { !model.uiState.value.firewallEnabled }
        assertEquals(BlockerVpnService.ACTION_STOP, shadowOf(context).nextStartedService.action)
    }

    @Test
    fun aBlocklistRuleRefusesTheAppsFlowAndAQuickBlockFromHistoryRefusesTheNext() {
        // Selection and mode are saved before the rule is added.
        model.setSelected(APP, true)
        model.setMode(APP, FirewallPolicyMode.BLOCKLIST)
        model.save()
        model.addRule(APP, "blocked.example", null, FirewallRuleAction.BLOCK)
        // Waits for the rule and for saving to finish before enabling, so the service reads the
        // saved rule.
        settle { model.uiState.value.rules.size == 1 && !model.uiState.value.saving }
        model.setFirewallEnabled(true)
        settle { model.uiState.value.firewallEnabled }
        // The ACTION_START intent from enabling is the one run.
        val tunnel = run(shadowOf(context).nextStartedService)

        // Refused by the suffix rule blocked.example.
        assertFalse(tunnel.flow(TCP, UID, SOURCE, "192.0.2.10:443", "cdn.blocked.example"))
        // open.example matches no rule, so it passes and is recorded into history.
        assertTrue(tunnel.flow(TCP, UID, SOURCE, "192.0.2.20:443", "open.example"))

        // quickBlock needs the history entry, so the allowed flow must reach the list first.
        settle { model.uiState.value.connectionHistory.any { it.domain == "open.example" } }
        // Adds a second rule, built from the history entry.
        model.quickBlock(model.uiState.value.connectionHistory.first { it.domain == "open.example" })
        settle { model.uiState.value.rules.size == 2 }
        // The running tunnel takes the new rule from the repository's snapshots.
        settle { !tunnel.flow(TCP, UID, SOURCE, "192.0.2.20:443", "open.example") }
    }

    @Test
    fun aCaptureRoutesTheAppAndGroupsTheSitesItReaches() {
        model.setFirewallEnabled(true)
        settle { model.uiState.value.firewallEnabled }
        // The start from enabling is taken off the queue and dropped, so the next one read is the
        // capture's.
        shadowOf(context).nextStartedService
        // Starting a capture for APP starts the service again, and that intent is the one run.
        model.startCapture(APP)
        val tunnel = run(shadowOf(context).nextStartedService)

        // Both flows are allowed. The two hosts differ only in their first label.
        assertTrue(tunnel.flow(TCP, UID, SOURCE, "192.0.2.40:443", "img.news.co.il"))
        assertTrue(tunnel.flow(TCP, UID, SOURCE, "192.0.2.41:443", "api.news.co.il"))
        settle { model.uiState.value.historyTargets.isNotEmpty() }
        // Both hosts fold into one target, news.co.il, with count 2. The grouping keeps the label
        // before co.il rather than stopping at co.il.
        assertEquals(listOf("news.co.il" to 2), model.uiState.value.historyTargets.map { it.domain to it.connectionCount })
    }

    @Test
    @Config(qualifiers = "w800dp-h6000dp")
    fun theScreenListsTheAppItsRulesAndItsHistoryInOneLazyList() {
        model.setSelected(APP, true)
        model.addRule(APP, "blocked.example", null, FirewallRuleAction.BLOCK)
        // A history row written straight into the repository, so the list has one entry without
        // running the tunnel.
        runBlocking { history.record(ConnectionEvent(APP, UID, "seen.example", "192.0.2.30", 443, "TCP", 1_000, "ALLOWED", "NO_MATCHING_RULE", MetadataSource.DNS, NetworkType.WIFI), "seen.example") }
        settle { model.uiState.value.rules.size == 1 && model.uiState.value.connectionHistory.size == 1 }
        // setup() takes the activity through to resumed before content is set.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // FirewallScreen gets two no-op callbacks and the model.
        activity.setContent { MiraTraTheme { FirewallScreen({}, {}, model) } }
        // Texts of every composed node, read fresh on each call.
        val shown = { composedNodes(activity.window.decorView).map { it.text() } }

        // The app's card and its rule group share one list, so their keys must differ.
        settle { "BLOCK: blocked.example" in shown() && "$APP · 1 כללים" in shown() }
        assertTrue("BLOCK: blocked.example" in shown() && "$APP · 1 כללים" in shown())
        // Clicking the node with the history label switches the list to history entries.
        composedNodes(activity.window.decorView).click("היסטוריה")
        settle { "seen.example" in shown() }
        assertTrue("seen.example" in shown())
    }

    /** The stand-in tunnel of the service run for [intent], which records into the view model's history. */
    private fun run(intent: Intent): StandInTunnel {
        // Runs the service on intent with this test's preferences, settings, firewall and history
        // repositories, plus a WebsiteBlockRepository made here.
        runBlockerVpnService(intent, preferences, settings, firewall, WebsiteBlockRepository(context, preferences), history)
        return ShadowIntra.tunnel()
    }

    private companion object {
        const val APP = "org.example.chat"
        const val UID = 10123
        /**
         * 6 is the IP protocol number for TCP.
         */
        const val TCP = 6
        /**
         * Flows come from the tunnel's IPv4 address on port 40000.
         */
        val SOURCE = "${FirewallTunnelLayout.IPV4_ADDRESS}:40000"
    }
}
