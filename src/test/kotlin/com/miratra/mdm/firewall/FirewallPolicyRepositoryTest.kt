/*
 * Checks how FirewallPolicyRepositoryImpl turns managed rules and track rules into per-app
 * policies. Managed rules are tagged with a source such as MEDIA; track rules are tagged with
 * FirewallTrackCatalog.ruleSource. After a managed BLOCK rule and a track ALLOW rule, the app is
 * selected and in ALLOWLIST mode. Clearing both returns it to MONITOR_ONLY with blockQuic off.
 * When the app is selected by hand first, a managed block rule instead yields BLOCKLIST with
 * blockQuic on. Both the snapshots flow and loadSnapshot are read, and they reflect the same
 * writes.
 */
package com.miratra.mdm.firewall

import androidx.room.Room
import com.miratra.mdm.data.db.AppDatabase
import com.miratra.mdm.firewall.data.FirewallPolicyRepositoryImpl_Factory
import com.miratra.mdm.firewall.model.FirewallPolicyMode
import com.miratra.mdm.firewall.model.FirewallProtocol
import com.miratra.mdm.firewall.model.FirewallRule
import com.miratra.mdm.firewall.model.FirewallRuleAction
import com.miratra.mdm.firewall.model.FirewallRuleType
import com.miratra.mdm.firewall.model.FirewallTrackCatalog
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FirewallPolicyRepositoryTest {

    private val database = Room.databaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java, "app_database")
        .allowMainThreadQueries().build()
    private val repository = FirewallPolicyRepositoryImpl_Factory.newInstance(database.firewallDao())

    @After
    fun close() = database.close()

    /**
     * All rules share the app, DOMAIN_SUFFIX type, ANY protocol and priority 100. Only domain,
     * action and source vary.
     */
    private fun rule(domain: String, action: FirewallRuleAction, source: String) = FirewallRule(
        packageName = APP, ruleType = FirewallRuleType.DOMAIN_SUFFIX, action = action, value = domain,
        protocol = FirewallProtocol.ANY, priority = 100, source = source, createdAtEpochMs = 1, updatedAtEpochMs = 1,
    )

    @Test
    fun siteLimitRulesSelectTheAppInAllowlistAndLeaveOtherSources() = runBlocking {
        // The app is not selected by hand here; it becomes selected through these rules alone.
        repository.replaceManagedRules(APP, MEDIA, listOf(rule("media.example.net", FirewallRuleAction.BLOCK, MEDIA)), true)
        repository.replaceTrackRules(APP, listOf(rule("maps.example.com", FirewallRuleAction.ALLOW, TRACK)))

        // first() waits for one snapshot, taken after both writes.
        val limited = repository.snapshots.first()
        assertEquals(setOf(APP), limited.selectedPackages)
        assertEquals(FirewallPolicyMode.ALLOWLIST, limited.policies.getValue(APP).policyMode)
        // Sorted so the check compares which sources are kept, not their order.
        assertEquals(listOf(MEDIA, TRACK), limited.rulesByPackage.getValue(APP).map { it.source }.sorted())

        // restoreBlockQuic = false, so blockQuic must read false afterwards.
        repository.clearManagedRules(APP, MEDIA, restoreBlockQuic = false)
        repository.clearTrackRules(APP)
        // loadSnapshot reads once, outside the flow.
        val released = repository.loadSnapshot()
        assertEquals(FirewallPolicyMode.MONITOR_ONLY, released.policies.getValue(APP).policyMode)
        assertEquals(false, released.policies.getValue(APP).blockQuic)
        // No MEDIA rules remain for the app.
        assertEquals(0, repository.countManagedRules(APP, MEDIA))
    }

    @Test
    fun managedRulesEnforceAndBlockQuicUntilCleared() = runBlocking {
        // Selected by hand before any managed rule is added, unlike the first test.
        repository.replaceSelectedPackages(setOf(APP))
        repository.replaceManagedRules(APP, MEDIA, listOf(rule("media.example.net", FirewallRuleAction.BLOCK, MEDIA)), true)

        val policy = repository.loadSnapshot().policies.getValue(APP)
        // With the app already selected, the mode is BLOCKLIST rather than ALLOWLIST, and
        // blockQuic is on.
        assertEquals(FirewallPolicyMode.BLOCKLIST, policy.policyMode)
        assertEquals(true, policy.blockQuic)
        assertEquals(1, repository.countManagedRules(APP, MEDIA))

        // An empty set leaves no selected packages, even though the app still holds a managed
        // rule.
        repository.replaceSelectedPackages(emptySet())
        assertEquals(emptySet<String>(), repository.loadSnapshot().selectedPackages)
    }

    private companion object {
        const val APP = "org.example.browser"
        const val MEDIA = "MEDIA:whatsapp"
        /**
         * Not const, because its value comes from a call.
         */
        val TRACK = FirewallTrackCatalog.ruleSource("maps")
    }
}
