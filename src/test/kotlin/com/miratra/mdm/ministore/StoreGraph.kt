/*
 * Builds the mini store's object graph for a test's database, in constructor order, so every later
 * object receives ones built before it. The session and the Play source share one GPlayHttpClient
 * and one PlaySessionAudit. The Play source and the package operator share one
 * IncompatibleUpdateMemory. The repository is handed to both the operator and the runner, and one
 * UpdateManager serves both the repository and the runner. Tests reach the public values: the
 * session to sign in, the repository to list apps, the runner to submit jobs, and the operator to
 * uninstall.
 */
package com.miratra.mdm.ministore

import android.app.admin.DevicePolicyManager
import android.content.Context
import com.google.gson.Gson
import com.miratra.mdm.appblocker.BlockedAppEnforcer
import com.miratra.mdm.appblocker.schedule.AppRestrictionCoordinator
import com.miratra.mdm.data.db.AppDatabase
import com.miratra.mdm.data.local.PreferencesManager_Factory
import com.miratra.mdm.data.repository.SettingsRepositoryImpl_Factory
import com.miratra.mdm.ministore.data.IncompatibleUpdateMemory
import com.miratra.mdm.ministore.data.MiniStoreCatalogClient
import com.miratra.mdm.ministore.data.MiniStorePreferences
import com.miratra.mdm.ministore.data.MiniStoreRepository
import com.miratra.mdm.ministore.data.MiniStoreRestrictedPackages
import com.miratra.mdm.ministore.data.PendingUpdatesIndicator
import com.miratra.mdm.ministore.data.SignatureMismatchMemory
import com.miratra.mdm.ministore.install.MiniStorePackageOperator
import com.miratra.mdm.ministore.install.MiniStoreUpdateRunner
import com.miratra.mdm.ministore.inventory.AndroidInstalledPackageInventoryProvider
import com.miratra.mdm.ministore.play.GPlayHttpClient
import com.miratra.mdm.ministore.play.PlayAccountSession
import com.miratra.mdm.ministore.play.PlayCredentialStore
import com.miratra.mdm.ministore.play.PlaySessionAudit
import com.miratra.mdm.ministore.play.PlayUpdateSource
import com.miratra.mdm.utils.update.AppDistributionReporter
import com.miratra.mdm.utils.update.UpdateManager

/** The store's objects over a test's [database], built as the app's Hilt component builds them: one of each. */
class StoreGraph(context: Context, database: AppDatabase) {
    /**
     * The `!!` makes construction fail at once if the context has no DevicePolicyManager.
     */
    val dpm = context.getSystemService(DevicePolicyManager::class.java)!!
    val preferences = PreferencesManager_Factory.newInstance(
        context.getSharedPreferences("secure_guard_prefs", Context.MODE_PRIVATE),
    )
    /**
     * Settings are read through the shared preferences and the blocked-app cache of the database
     * the test passes in.
     */
    val settings = SettingsRepositoryImpl_Factory.newInstance(preferences, database.blockedAppCacheDao())
    private val audit = PlaySessionAudit(context)
    private val http = GPlayHttpClient()
    val session = PlayAccountSession(context, http, PlayCredentialStore(context, audit), audit)
    /**
     * Given to both the Play source and the operator below.
     */
    private val incompatible = IncompatibleUpdateMemory(context)
    val play = PlayUpdateSource(context, http, session, audit, incompatible)
    val storePreferences = MiniStorePreferences(context, preferences)
    val inventory = AndroidInstalledPackageInventoryProvider(context)
    val restricted = MiniStoreRestrictedPackages(context, settings, preferences)
    /**
     * Shared by the repository and the runner.
     */
    private val updateManager = UpdateManager(context, preferences, AppDistributionReporter(context, preferences))
    /**
     * The catalog client gets its own Gson and the store preferences. Update-check rows go to the
     * test database's DAO, so tests can read them back.
     */
    val repository = MiniStoreRepository(
        context, MiniStoreCatalogClient(context, Gson(), storePreferences), play, storePreferences, preferences, dpm,
        inventory, database.miniStoreUpdateCheckDao(), updateManager, settings, restricted, SignatureMismatchMemory(context),
        PendingUpdatesIndicator(context, preferences),
    )
    /**
     * Built over the same repository, Play source and incompatible-version memory as the rest of
     * the graph.
     */
    val operator = MiniStorePackageOperator(
        context, dpm, repository, play, AppRestrictionCoordinator(context, dpm, settings, preferences),
        BlockedAppEnforcer(context, dpm, settings), incompatible,
    )
    /**
     * Runs jobs with the repository and operator above and the shared UpdateManager.
     */
    val runner = MiniStoreUpdateRunner(context, repository, operator, updateManager)
}
