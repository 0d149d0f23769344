/*
 * Wires the settings screen's dependencies by hand, with every preference-backed object over one
 * PreferencesManager and the caller's database. Shared instances are built once per graph and
 * passed to each consumer, so the settings repository, route repository, restriction coordinator,
 * enforcer and update blocker are the same objects wherever they appear. Construction follows
 * dependency order: site restriction before embedded routes, those before the update blocker, and
 * all of them before the preset manager. viewModel takes the removal manager from the caller and
 * builds a new SettingsViewModel over these shared objects on each call.
 */
package com.miratra.mdm.ui.screens.settings

import android.app.admin.DevicePolicyManager
import android.content.Context
import com.google.gson.Gson
import com.miratra.mdm.MiraTraDeviceAdminReceiver
import com.miratra.mdm.appblocker.BlockedAppEnforcer
import com.miratra.mdm.appblocker.SystemUpdateAppBlocker
import com.miratra.mdm.appblocker.schedule.AppRestrictionCoordinator
import com.miratra.mdm.appblocker.schedule.AppScheduleCoordinator
import com.miratra.mdm.appblocker.schedule.AppScheduleRepository_Factory
import com.miratra.mdm.data.db.AppDatabase
import com.miratra.mdm.data.local.PreferencesManager_Factory
import com.miratra.mdm.data.preset.SettingsPresetCodec
import com.miratra.mdm.data.preset.SettingsPresetManager
import com.miratra.mdm.data.repository.SettingsRepositoryImpl_Factory
import com.miratra.mdm.dns.WebsiteBlockRepository
import com.miratra.mdm.features.registry.ProtectionStateReconciler
import com.miratra.mdm.firewall.data.FirewallCaptureSessionStore_Factory
import com.miratra.mdm.firewall.data.FirewallPolicyRepositoryImpl_Factory
import com.miratra.mdm.kiosk.manager.KioskAssistantBlocker
import com.miratra.mdm.kiosk.manager.KioskLockManager
import com.miratra.mdm.mastercode.MasterCodeCodec_Factory
import com.miratra.mdm.mastercode.MasterCodeManager
import com.miratra.mdm.mastercode.MasterCodeStore_Factory
import com.miratra.mdm.ministore.data.MiniStorePreferences
import com.miratra.mdm.ministore.domain.MiniStoreAccessGate
import com.miratra.mdm.removal.RemovalPolicyManager
import com.miratra.mdm.routes.data.RouteRepository
import com.miratra.mdm.routes.domain.EmbeddedRouteApplier
import com.miratra.mdm.routes.domain.RouteNetworkApplier
import com.miratra.mdm.routes.domain.RouteSiteRestriction
import com.miratra.mdm.security.ManagementSessionGuard
import com.miratra.mdm.security.PasswordManager
import com.miratra.mdm.security.SelfUninstallGuard
import com.miratra.mdm.utils.update.ManualPackageInstaller_Factory
import com.miratra.mdm.utils.SecureUpdateHelper_Factory

/** The settings screen's objects over a test's [database], built as the app's Hilt component builds them. */
class SettingsGraph(private val context: Context, private val database: AppDatabase) {
    /**
     * Public so tests set the device owner on, and read policy results from, the manager the view
     * model writes to.
     */
    val dpm = context.getSystemService(DevicePolicyManager::class.java)!!
    /**
     * The admin component tests pass to policy queries such as getCameraDisabled.
     */
    val admin = MiraTraDeviceAdminReceiver.getComponentName(context)
    val preferences = PreferencesManager_Factory.newInstance(
        context.getSharedPreferences("secure_guard_prefs", Context.MODE_PRIVATE),
    )
    /**
     * Public so tests read feature states and lock flags from the store the view model writes.
     */
    val settings = SettingsRepositoryImpl_Factory.newInstance(preferences, database.blockedAppCacheDao())
    /**
     * Public so tests create the password the view model later checks; the master code manager
     * gets this same instance.
     */
    val passwords = PasswordManager(settings)
    /**
     * One Gson for the schedule repository, the preset codec and the master code codec and store.
     */
    private val gson = Gson()
    private val restrictions = AppRestrictionCoordinator(context, dpm, settings, preferences)
    /**
     * One route repository for site restriction, embedded routes, the update blocker, the network
     * applier and the preset manager.
     */
    private val routes = RouteRepository(preferences)
    private val siteRestriction = RouteSiteRestriction(
        context, dpm, settings, FirewallPolicyRepositoryImpl_Factory.newInstance(database.firewallDao()), routes, preferences,
    )
    private val enforcer = BlockedAppEnforcer(context, dpm, settings)
    private val embeddedRoutes = EmbeddedRouteApplier(context, dpm, settings, preferences, routes, siteRestriction)
    private val updateBlocker = SystemUpdateAppBlocker(context, dpm, preferences, settings, enforcer, embeddedRoutes, routes)
    private val schedules = AppScheduleCoordinator(context, AppScheduleRepository_Factory.newInstance(preferences, gson), restrictions)
    private val codec = SettingsPresetCodec(context, gson)
    /**
     * The preset manager gets the shared coordinator, enforcer, blocker and route objects, so a
     * preset it applies goes through the same objects the view model uses.
     */
    private val presets = SettingsPresetManager(
        context, settings, preferences, codec, dpm, schedules, restrictions, enforcer, updateBlocker,
        database.firewallDao(), routes, embeddedRoutes, RouteNetworkApplier(context, dpm, settings, routes, siteRestriction),
        WebsiteBlockRepository(context, preferences),
        KioskLockManager(context, dpm, settings, KioskAssistantBlocker(context, settings, restrictions)),
    )

    /**
     * Each call builds a new view model over the same stored state, so a second call stands for
     * reopening the screen; the removal manager comes from the caller so tests can pass one
     * configured for removal.
     */
    fun viewModel(removal: RemovalPolicyManager) = SettingsViewModel(
        context, settings, passwords, MiniStorePreferences(context, preferences), dpm, SelfUninstallGuard(context, dpm),
        presets, ManualPackageInstaller_Factory.newInstance(context, SecureUpdateHelper_Factory.newInstance(context)), codec,
        schedules, restrictions, removal, ProtectionStateReconciler(context, dpm, settings, restrictions),
        MasterCodeManager(
            MasterCodeCodec_Factory.newInstance(context, gson), MasterCodeStore_Factory.newInstance(context, gson), passwords,
        ),
        ManagementSessionGuard(MiniStoreAccessGate(), FirewallCaptureSessionStore_Factory.newInstance(preferences)),
        updateBlocker, preferences,
    )
}
