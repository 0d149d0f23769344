/*
 * Checks end to end that a BOOT_COMPLETED broadcast starts MainService, and that the service shows
 * the boot toast only when that setting is on. registry() builds a BootTaskRegistry by hand from
 * this test's Room database and preferences. boot() injects that registry into the service before
 * onStartCommand, so the service must be built but not started when injection happens. boot() then
 * drains the main looper until the service stops itself or five seconds pass, and reads the latest
 * toast. The test boots twice, turning the setting on in between, so the second boot sees what the
 * first left behind.
 */
package com.miratra.mdm.boot

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.room.Room
import com.miratra.mdm.MainService
import com.miratra.mdm.MainService_MembersInjector
import com.miratra.mdm.R
import com.miratra.mdm.appblocker.BlockedAppEnforcer
import com.miratra.mdm.appblocker.SystemUpdateAppBlocker
import com.miratra.mdm.appblocker.schedule.AppRestrictionCoordinator
import com.miratra.mdm.boot.impl.KioskDnsFilterBootTask
import com.miratra.mdm.boot.impl.NetfreeWatchdogBootTask
import com.miratra.mdm.boot.impl.PolicyIntegrityBootTask
import com.miratra.mdm.boot.impl.ShowToastOnBootTask
import com.miratra.mdm.boot.registry.BootTaskRegistry
import com.miratra.mdm.data.db.AppDatabase
import com.miratra.mdm.data.local.PreferencesManager_Factory
import com.miratra.mdm.data.repository.SettingsRepositoryImpl_Factory
import com.miratra.mdm.features.impl.FrpAccountsRepair
import com.miratra.mdm.features.impl.PlayStoreBlockRepair
import com.miratra.mdm.features.impl.WebViewProviderReleaseRepair
import com.miratra.mdm.firewall.data.FirewallPolicyRepositoryImpl_Factory
import com.miratra.mdm.kiosk.manager.KioskAssistantBlocker
import com.miratra.mdm.kiosk.manager.KioskLockManager
import com.miratra.mdm.routes.data.RouteRepository
import com.miratra.mdm.routes.domain.EmbeddedRouteApplier
import com.miratra.mdm.routes.domain.RouteSiteRestriction
import com.miratra.mdm.security.SelfUninstallGuard
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BootTasksTest {

    private val context = RuntimeEnvironment.getApplication()
    private val dpm = context.getSystemService(DevicePolicyManager::class.java)!!
    /**
     * One database backs both settings and the firewall repository given to the registry.
     * allowMainThreadQueries lets Room query on the Robolectric main thread, where both the test
     * and the service run.
     */
    private val database = Room.databaseBuilder(context, AppDatabase::class.java, "app_database")
        .allowMainThreadQueries().build()
    /**
     * settings wraps this same PreferencesManager, so a flag written through settings is visible
     * to every task built from preferences.
     */
    private val preferences = PreferencesManager_Factory.newInstance(
        context.getSharedPreferences("secure_guard_prefs", Context.MODE_PRIVATE),
    )
    private val settings = SettingsRepositoryImpl_Factory.newInstance(preferences, database.blockedAppCacheDao())

    /**
     * Each test instance opens its own database, so it is closed after every test.
     */
    @After
    fun close() = database.close()

    /** The registry as the app's component builds it, from the same objects. */
    private fun registry(): BootTaskRegistry {
        // coordinator, routes and enforcer are each built once and handed to several tasks, so
        // those tasks share one instance.
        val coordinator = AppRestrictionCoordinator(context, dpm, settings, preferences)
        val routes = RouteRepository(preferences)
        val siteRestriction = RouteSiteRestriction(
            context, dpm, settings, FirewallPolicyRepositoryImpl_Factory.newInstance(database.firewallDao()), routes, preferences,
        )
        // enforcer goes both to PolicyIntegrityBootTask directly and to the SystemUpdateAppBlocker
        // nested inside it.
        val enforcer = BlockedAppEnforcer(context, dpm, settings)
        return BootTaskRegistry(
            ShowToastOnBootTask(context, settings),
            NetfreeWatchdogBootTask(context),
            PolicyIntegrityBootTask(
                context, settings, KioskLockManager(context, dpm, settings, KioskAssistantBlocker(context, settings, coordinator)),
                SelfUninstallGuard(context, dpm), coordinator, enforcer,
                SystemUpdateAppBlocker(
                    context, dpm, preferences, settings, enforcer,
                    EmbeddedRouteApplier(context, dpm, settings, preferences, routes, siteRestriction), routes,
                ),
                PlayStoreBlockRepair(context, settings, coordinator), WebViewProviderReleaseRepair(context, settings),
                FrpAccountsRepair(context, settings),
            ),
            KioskDnsFilterBootTask(context),
        )
    }

    /** Delivers BOOT_COMPLETED and runs the MainService it starts; returns the toast shown, if any. */
    private fun boot(): String? {
        // Calling onReceive directly delivers the broadcast. The service the receiver starts is
        // recorded by Robolectric rather than run.
        BootCompletedReceiver().onReceive(context, Intent(Intent.ACTION_BOOT_COMPLETED))
        val started = shadowOf(context).nextStartedService
        // Fails here if the receiver started no service, or a different one.
        assertEquals(ComponentName(context, MainService::class.java), started.component)
        // get() returns the instance without running onCreate, so the registry can be set by hand
        // before onStartCommand needs it.
        val service = Robolectric.buildService(MainService::class.java, started).get()
        // Dagger's generated members injector sets the field directly, in place of the app's
        // component.
        MainService_MembersInjector.injectBootTaskRegistry(service, registry())
        // flags 0, startId 1.
        service.onStartCommand(started, 0, 1)
        // Tasks may post work to the main looper at any point. The loop drains the looper and
        // sleeps 10 ms until the service calls stopSelf or 5000 ms have passed.
        val deadline = System.currentTimeMillis() + 5_000
        while (shadowOf(service).isStoppedBySelf.not() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        // A final drain runs anything posted just before the service stopped.
        ShadowLooper.idleMainLooper()
        // Null if no toast has been shown in this test.
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun bootRunsTheTasksAndShowsTheToastOnlyWhenItsSettingIsOn() {
        // The boot toast setting starts off, so the first boot must show nothing.
        assertNull(boot())
        // Written through the same settings that ShowToastOnBootTask is built with.
        runBlocking { settings.setShowBootToastEnabled(true) }
        assertEquals(context.getString(R.string.boot_notification_message), boot())
    }
}
