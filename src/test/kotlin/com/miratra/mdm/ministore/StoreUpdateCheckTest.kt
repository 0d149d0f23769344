/*
 * Tests the mini store's background paths: package broadcasts that add or drop update-check rows,
 * the periodic notify worker, and a catalog whose signature comes from the wrong key.
 * StoreTestApplication implements GeneratedComponentManager, so code that asks the application for
 * its Hilt component gets the object set in the init block. That object implements the entry
 * points of the package receiver and both workers, and hands out the StoreGraph's objects and the
 * restriction objects built in init. Tests that run work first install their own WorkManagerImpl
 * delegate, then poll the work's state while idling the main looper. The database is a named
 * on-disk Room database and is closed after each test.
 */
package com.miratra.mdm.ministore

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.util.Base64
import androidx.room.Room
import androidx.work.Configuration
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.google.gson.Gson
import com.miratra.mdm.MiraTraDeviceAdminReceiver
import com.miratra.mdm.validateActiveNetwork
import com.miratra.mdm.R
import com.miratra.mdm.appblocker.BlockedAppEnforcer
import com.miratra.mdm.appblocker.SystemUpdateAppBlocker
import com.miratra.mdm.appblocker.schedule.AppRestrictionCoordinator
import com.miratra.mdm.data.db.AppDatabase
import com.miratra.mdm.firewall.data.FirewallPolicyRepositoryImpl_Factory
import com.miratra.mdm.ministore.background.AppUpdateNotifyEntryPoint
import com.miratra.mdm.ministore.background.AppUpdateNotifyWorker
import com.miratra.mdm.ministore.background.MiniStorePackageChangeEntryPoint
import com.miratra.mdm.ministore.background.MiniStorePackageChangeReceiver
import com.miratra.mdm.ministore.background.MiniStoreUpdateCheckScheduler
import com.miratra.mdm.ministore.background.MiniStoreUpdateCheckScheduler_Factory
import com.miratra.mdm.ministore.background.MiniStoreWorkerEntryPoint
import com.miratra.mdm.ministore.data.CatalogSourceState
import com.miratra.mdm.ministore.data.MiniStoreCatalogClient
import com.miratra.mdm.ministore.data.MiniStorePreferences
import com.miratra.mdm.ministore.data.MiniStoreUpdateCheckStatus
import com.miratra.mdm.ministore.domain.MiniStoreUpdateCoordinator
import com.miratra.mdm.ministore.domain.MiniStoreUpdateCoordinator_Factory
import com.miratra.mdm.ministore.play.PlayAccountSession
import com.miratra.mdm.ministore.play.PlayUpdateSource
import com.miratra.mdm.routes.data.RouteRepository
import com.miratra.mdm.routes.domain.EmbeddedRouteApplier
import com.miratra.mdm.routes.domain.RouteSiteRestriction
import com.miratra.mdm.standin.LocalListServer
import com.miratra.mdm.standin.PlayStandIn
import dagger.hilt.internal.GeneratedComponent
import dagger.hilt.internal.GeneratedComponentManager
import java.nio.file.Files
import java.security.SecureRandom
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters
import org.bouncycastle.crypto.signers.Ed25519Signer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** Hilt's component comes with a later issue: this application hands out the same objects it would. */
class StoreTestApplication : Application(), GeneratedComponentManager<Any> {
    /**
     * Must be set before any receiver or worker asks for it; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var component: Any
    override fun generatedComponent(): Any = component
}

@RunWith(RobolectricTestRunner::class)
@Config(application = StoreTestApplication::class)
class StoreUpdateCheckTest {

    private val context = RuntimeEnvironment.getApplication() as StoreTestApplication
    /**
     * Main-thread queries are allowed because the tests read rows with runBlocking on the test
     * thread.
     */
    private val database = Room.databaseBuilder(context, AppDatabase::class.java, "app_database")
        .allowMainThreadQueries().build()
    private val store = StoreGraph(context, database)
    private val dpm = store.dpm
    private val preferences = store.preferences
    private val settings = store.settings

    /**
     * Builds the objects the entry points hand out, each over the test's DevicePolicyManager,
     * settings and preferences.
     */
    init {
        val coordinator = AppRestrictionCoordinator(context, dpm, settings, preferences)
        val routes = RouteRepository(preferences)
        val siteRestriction = RouteSiteRestriction(
            context, dpm, settings, FirewallPolicyRepositoryImpl_Factory.newInstance(database.firewallDao()), routes, preferences,
        )
        val enforcer = BlockedAppEnforcer(context, dpm, settings)
        val routeApplier = EmbeddedRouteApplier(context, dpm, settings, preferences, routes, siteRestriction)
        val blocker = SystemUpdateAppBlocker(context, dpm, preferences, settings, enforcer, routeApplier, routes)
        val scheduler = MiniStoreUpdateCheckScheduler_Factory.newInstance(context)
        val updateCoordinator = MiniStoreUpdateCoordinator_Factory.newInstance(
            context, store.inventory, store.play, store.storePreferences, database.miniStoreUpdateCheckDao(), store.restricted,
        )
        // One anonymous object implements every entry point. Each accessor returns the same
        // instance each time, so the receiver and the workers use the test's own graph and
        // database.
        context.component = object :
            GeneratedComponent, MiniStorePackageChangeEntryPoint, MiniStoreWorkerEntryPoint, AppUpdateNotifyEntryPoint {
            override fun scheduler(): MiniStoreUpdateCheckScheduler = scheduler
            override fun restrictionCoordinator() = coordinator
            override fun systemUpdateAppBlocker() = blocker
            override fun blockedAppEnforcer() = enforcer
            override fun embeddedRouteApplier() = routeApplier
            // The coordinator shares inventory, Play source, store preferences and restricted
            // packages with the store graph, and writes through the same update-check DAO the
            // tests read.
            override fun coordinator(): MiniStoreUpdateCoordinator = updateCoordinator
            override fun miniStoreRepository() = store.repository
            override fun preferencesManager() = preferences
        }
    }

    @After
    fun close() = database.close()

    /**
     * Registers a package with Robolectric's package manager; versionName is derived as "1." plus
     * the code, so version 7 shows as "1.7".
     */
    private fun install(packageName: String, versionCode: Long) {
        shadowOf(context.packageManager).installPackage(
            PackageInfo().apply {
                this.packageName = packageName
                longVersionCode = versionCode
                versionName = "1.$versionCode"
                applicationInfo = ApplicationInfo().apply { this.packageName = packageName }
            },
        )
    }

    /** Delivers [action] for [packageName] to the receiver and waits for the check it queues, once a network is up. */
    private fun deliver(action: String, packageName: String) {
        // Calls the receiver directly with a package: URI in place of a system broadcast.
        MiniStorePackageChangeReceiver().onReceive(context, Intent(action, Uri.parse("package:$packageName")))
        // Unique work is named by the scheduler's prefix plus the package; `single()` fails if the
        // receiver queued none or more than one.
        val work = WorkManager.getInstance(context)
            .getWorkInfosForUniqueWork(MiniStoreUpdateCheckScheduler.WORK_NAME_PREFIX + packageName).get().single()
        // The work must still be waiting at this point, before the network step below.
        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        // validateActiveNetwork(context) returns a function, which is called right away.
        validateActiveNetwork(context)()
        awaitFinished(work.id)
    }

    /**
     * Polls the work's state for up to 5 seconds, idling the main looper between checks. Unlike
     * the other waits, it returns quietly at the deadline, so an unfinished run shows up as a
     * failed assertion afterwards.
     */
    private fun awaitFinished(id: UUID) {
        val deadline = System.currentTimeMillis() + 5_000
        while (!WorkManager.getInstance(context).getWorkInfoById(id).get()!!.state.isFinished &&
            System.currentTimeMillis() < deadline
        ) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    @Test
    fun anAddedPackageGetsAnUpdateCheckRowAndLosesItWhenRemoved() {
        // The app's build merges WorkManager's own initializer; here each test starts its own.
        WorkManagerImpl.setDelegate(WorkManagerImpl(context, Configuration.Builder().build()))
        install("org.example.notes", 7)
        deliver(Intent.ACTION_PACKAGE_ADDED, "org.example.notes")
        // No Play account is signed in, so the only source of the background check is off.
        val row = runBlocking { database.miniStoreUpdateCheckDao().get("org.example.notes") }!!
        assertEquals(7L, row.installedVersionCode)
        assertEquals(MiniStoreUpdateCheckStatus.SOURCE_DISABLED.name, row.status)

        // The package is deleted before the removal broadcast is delivered, matching the order the
        // system uses.
        shadowOf(context.packageManager).deletePackage("org.example.notes")
        deliver(Intent.ACTION_PACKAGE_REMOVED, "org.example.notes")
        assertNull(runBlocking { database.miniStoreUpdateCheckDao().get("org.example.notes") })
    }

    @Test
    fun theBackgroundCheckAnnouncesPlaysUpdatesOncePerOffer() {
        WorkManagerImpl.setDelegate(WorkManagerImpl(context, Configuration.Builder().build()))
        // The app is made device owner before the check runs.
        shadowOf(dpm).setDeviceOwner(MiraTraDeviceAdminReceiver.getComponentName(context))
        // The notice opens the app's launcher; MainActivity, which is that, comes with the app's start.
        shadowOf(context.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = context.packageName; name = "Launcher" } },
        )
        install("org.example.notes", 7)
        // Turns on the update notice preference that the notify worker is expected to honour.
        preferences.saveBoolean("app_update_notify_enabled", true)
        val manager = context.getSystemService(NotificationManager::class.java)
        val notifications = shadowOf(manager)
        PlayStandIn().use { play ->
            play.trustClient()
            // Version 8 is listed against the installed version 7, so exactly one update should be
            // found.
            play.list("org.example.notes", "Notes", 8, "1.8", mapOf("base.apk" to byteArrayOf(1)))
            preferences.saveString(PlayAccountSession.KEY_DISPENSER_URL, play.dispenserUrl())
            preferences.saveString(PlayUpdateSource.KEY_BASE_URL, play.playBaseUrl())
            // Signs in directly through the graph's session, with no view model involved.
            runBlocking { store.session.signIn("user@example.com") }

            runNotifyCheck()
            // `single()` requires exactly one notification; its text must equal the plural string
            // for a count of 1.
            val text = notifications.allNotifications.single().extras.getString(Notification.EXTRA_TEXT)
            assertEquals(context.resources.getQuantityString(R.plurals.app_updates_notification_text, 1, 1), text)
            // The same offer is not announced again.
            manager.cancelAll()
            runNotifyCheck()
            assertTrue(notifications.allNotifications.isEmpty())
        }
    }

    /** Runs the background update check once, as WorkManager runs the periodic one. */
    private fun runNotifyCheck() {
        // A one-time request for the same worker class, so the check runs once and the test can
        // wait on its id.
        val request = OneTimeWorkRequest.Builder(AppUpdateNotifyWorker::class.java).build()
        WorkManager.getInstance(context).enqueue(request)
        awaitFinished(request.id)
    }

    @Test
    fun aCatalogNotSignedByTheTrustRootOffersNothing() {
        // Version 7 is installed, so the catalog's version 8 would be an update if the catalog
        // were accepted.
        install("org.example.notes", 7)
        // Signed like a real catalog, under the trust root's key id, but with a key of its own.
        val payload = """{"schemaVersion":1,"revision":1,"packages":[{"packageName":"org.example.notes",
            "displayName":"Notes","versionCode":8,"versionName":"1.8","artifacts":[{"role":"BASE",
            "name":"base.apk","url":"notes.apk","size":4,"sha256":"${"0".repeat(64)}"}]}]}""".toByteArray()
        // Signs with a freshly generated key, feeding the signature domain and then the payload;
        // the message the catalog client checks has to be built in that same order.
        val signer = Ed25519Signer().apply {
            init(true, Ed25519PrivateKeyParameters(SecureRandom()))
            val domain = MiniStoreCatalogClient.SIGNATURE_DOMAIN.toByteArray()
            update(domain, 0, domain.size)
            update(payload, 0, payload.size)
        }
        // Copies the key id from the bundled public-key JSON, so the envelope names the trust root
        // while the signature comes from a different key.
        val keyId = context.resources.openRawResource(R.raw.miratra_mini_store_public_key)
            .bufferedReader().use { Gson().fromJson(it, Map::class.java)["keyId"] }
        // Payload is URL-safe Base64 with no wrapping or padding; the signature is standard Base64
        // with no wrapping.
        val envelope = Gson().toJson(
            mapOf(
                "schemaVersion" to 1, "algorithm" to "Ed25519", "keyId" to keyId,
                "payload" to Base64.encodeToString(payload, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING),
                "signature" to Base64.encodeToString(signer.generateSignature(), Base64.NO_WRAP),
            ),
        )
        // A temporary directory holding only catalog.json is served over the local server.
        val files = Files.createTempDirectory("catalog")
        Files.writeString(files.resolve("catalog.json"), envelope)
        val overview = LocalListServer(files).use { server ->
            server.trustClient()
            // The catalog address is the server's base URL followed by the file name.
            preferences.saveString(MiniStorePreferences.KEY_CATALOG_URL, server.baseUrl() + "catalog.json")
            runBlocking { store.repository.loadInstalledApps() }
        }
        // The catalog is marked FAILED, and the installed app shows no update even though the
        // catalog listed a newer version.
        assertEquals(CatalogSourceState.FAILED, overview.catalogState)
        assertNull(overview.apps.single { it.packageName == "org.example.notes" }.update)
    }
}
