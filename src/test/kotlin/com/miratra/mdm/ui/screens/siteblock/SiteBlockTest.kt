/*
 * Tests that custom domains added on the site block screen are refused by the blocker VPN tunnel.
 * The test application's component is replaced so DnsAdBlockFeature resolves the same
 * WebsiteBlockRepository the view model writes to. The tunnel is started by hand from the service
 * intent the model sends, then queried through ShadowIntra for one app UID, and each lookup is
 * compared with the addresses the tunnel returns, both for a domain listed before the start and
 * for one added while it runs.
 */
package com.miratra.mdm.ui.screens.siteblock

import android.app.admin.DevicePolicyManager
import android.content.Context
import androidx.room.Room
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import com.brarivex.firestack.standin.ShadowIntra
import com.miratra.mdm.MiraTraDeviceAdminReceiver
import com.miratra.mdm.data.db.AppDatabase
import com.miratra.mdm.data.local.PreferencesManager_Factory
import com.miratra.mdm.data.repository.SettingsRepositoryImpl_Factory
import com.miratra.mdm.dns.WebsiteBlockRepository
import com.miratra.mdm.features.impl.DnsAdBlockFeature
import com.miratra.mdm.firewall.data.ConnectionHistoryRepositoryImpl_Factory
import com.miratra.mdm.firewall.data.FirewallPolicyRepositoryImpl_Factory
import com.miratra.mdm.ministore.StoreTestApplication
import com.miratra.mdm.services.AlwaysOnVpnShadowDevicePolicyManager
import com.miratra.mdm.services.BlockerVpnService
import com.miratra.mdm.services.runBlockerVpnService
import com.miratra.mdm.settle
import dagger.hilt.internal.GeneratedComponent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
@Config(application = StoreTestApplication::class, shadows = [AlwaysOnVpnShadowDevicePolicyManager::class])
class SiteBlockTest {

    private val context = RuntimeEnvironment.getApplication() as StoreTestApplication
    private val dpm = context.getSystemService(DevicePolicyManager::class.java)!!
    private val database = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()
    private val preferences = PreferencesManager_Factory.newInstance(
        context.getSharedPreferences("secure_guard_prefs", Context.MODE_PRIVATE),
    )
    private val settings = SettingsRepositoryImpl_Factory.newInstance(preferences, database.blockedAppCacheDao())
    private val websites = WebsiteBlockRepository(context, preferences)

    init {
        shadowOf(dpm).setDeviceOwner(MiraTraDeviceAdminReceiver.getComponentName(context))
        // Gives the UID used by every query a package name.
        shadowOf(context.packageManager).setPackagesForUid(UID, "org.example.chat")
        // prepare returning null means VPN consent is already given, so enabling the filter can
        // start the service.
        ShadowVpnService.setPrepareResult(null)
        // Installs a WorkManager instance for any work scheduled during the test.
        WorkManagerImpl.setDelegate(WorkManagerImpl(context, Configuration.Builder().build()))
        // The object implements GeneratedComponent so it can serve as the application's component,
        // and it supplies only the repository the view model also uses.
        context.component = object : GeneratedComponent, DnsAdBlockFeature.Dependencies {
            override fun websiteBlockRepository() = websites
        }
    }

    @After
    fun close() = database.close()

    @Test
    fun customDomainsAddedOnTheScreenAreRefusedByTheRunningTunnel() {
        val model = SiteBlockViewModel_Factory.newInstance(context, websites, settings, dpm)
        model.addCustomDomain("listed.example")
        // Adding is asynchronous; the wait is for the list to hold exactly this domain.
        settle { model.uiState.value.customDomains == listOf("listed.example") }
        model.setFilterEnabled(true)
        settle { model.uiState.value.filterEnabled }
        // Robolectric records a started service's intent instead of running it, so the intent is
        // taken here and checked for ACTION_START.
        val start = shadowOf(context).nextStartedService
        assertEquals(BlockerVpnService.ACTION_START, start.action)
        // Runs the service on that intent with the test's repositories, and the next line takes
        // the tunnel from ShadowIntra.
        runBlockerVpnService(
            start, preferences, settings, FirewallPolicyRepositoryImpl_Factory.newInstance(database.firewallDao()), websites,
            ConnectionHistoryRepositoryImpl_Factory.newInstance(database.firewallDao()),
        )
        val tunnel = ShadowIntra.tunnel()

        // A subdomain of a listed domain gets no addresses back.
        assertEquals(emptyList<String>(), tunnel.query(UID, "www.listed.example", listOf("192.0.2.30")))
        // Before it is listed, this domain gets back exactly the addresses passed in.
        assertEquals(listOf("192.0.2.40"), tunnel.query(UID, "later.example", listOf("192.0.2.40")))
        // A domain added while the tunnel runs is refused from the next lookup on.
        model.addCustomDomain("later.example")
        settle { "later.example" in model.uiState.value.customDomains }
        assertEquals(emptyList<String>(), tunnel.query(UID, "later.example", listOf("192.0.2.40")))
    }

    private companion object {
        /**
         * The app UID that every query in this test is made for.
         */
        const val UID = 10123
    }
}
