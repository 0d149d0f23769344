/*
 * Exercises EmbeddedRoutesViewModel on top of StoreGraph, which supplies preferences, settings,
 * the shadow DevicePolicyManager, the app repository, the update runner and the store session over
 * an in-memory database. Each model is built through its factory with one RouteSiteRestriction
 * shared by both appliers, and is awaited until its first scan ends. The tests apply a
 * welcome-chosen route through the Compose tab and release it, checking hidden and blocked
 * packages. They also save and delete a custom route, and queue a route's missing apps on the
 * update runner, whose events a collector gathers from construction on.
 */
package com.miratra.mdm.routes

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.room.Room
import com.miratra.mdm.MiraTraDeviceAdminReceiver
import com.miratra.mdm.data.db.AppDatabase
import com.miratra.mdm.firewall.data.FirewallPolicyRepositoryImpl_Factory
import com.miratra.mdm.ministore.StoreGraph
import com.miratra.mdm.ministore.install.UpdateRunnerEvent
import com.miratra.mdm.ministore.play.PlayAccountSession
import com.miratra.mdm.ministore.play.PlayUpdateSource
import com.miratra.mdm.routes.data.PendingRouteChoice
import com.miratra.mdm.routes.data.RouteApplyMode
import com.miratra.mdm.routes.data.RouteRepository
import com.miratra.mdm.routes.domain.EmbeddedRouteApplier
import com.miratra.mdm.routes.domain.RouteNetworkApplier
import com.miratra.mdm.routes.domain.RouteSiteRestriction
import com.miratra.mdm.routes.ui.EmbeddedRoutesTab
import com.miratra.mdm.routes.ui.EmbeddedRoutesViewModel
import com.miratra.mdm.routes.ui.EmbeddedRoutesViewModel_Factory
import com.miratra.mdm.settle
import com.miratra.mdm.standin.PlayStandIn
import com.miratra.mdm.ui.click
import com.miratra.mdm.ui.composedNodes
import com.miratra.mdm.ui.runQueuedComposeWork
import com.miratra.mdm.ui.text
import com.miratra.mdm.ui.theme.MiraTraTheme
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class EmbeddedRoutesViewModelTest {

    private val context = RuntimeEnvironment.getApplication()
    private val database = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java)
        .allowMainThreadQueries().build()
    private val store = StoreGraph(context, database)
    private val dpm = store.dpm
    private val admin = MiraTraDeviceAdminReceiver.getComponentName(context)
    /**
     * Copy-on-write lets the test read the list while the collector appends from whichever thread
     * the runner emits on.
     */
    private val events = CopyOnWriteArrayList<UpdateRunnerEvent>()
    /**
     * Unconfined starts the collector at once in init, so every event emitted after construction
     * is recorded.
     */
    private val collector = CoroutineScope(Dispatchers.Unconfined)

    init {
        // The admin becomes device owner before any model is built; the hidden states below are
        // read for this same admin.
        shadowOf(dpm).setDeviceOwner(admin)
        collector.launch { store.runner.events.collect { events += it } }
    }

    @After
    fun close() {
        runQueuedComposeWork()
        // Compose work is drained and the collector cancelled before the database closes.
        collector.cancel()
        database.close()
    }

    /** The view model as the app's component builds it, once its first scan has settled. */
    private fun viewModel(): EmbeddedRoutesViewModel {
        val routes = RouteRepository(store.preferences)
        // This one restriction instance goes to both appliers and to the model, so all three see
        // the same site-limit state.
        val siteRestriction = RouteSiteRestriction(
            context, dpm, store.settings, FirewallPolicyRepositoryImpl_Factory.newInstance(database.firewallDao()), routes,
            store.preferences,
        )
        // Returning only after loading clears means each test starts from a state the first scan
        // has filled.
        return EmbeddedRoutesViewModel_Factory.newInstance(
            context,
            EmbeddedRouteApplier(context, dpm, store.settings, store.preferences, routes, siteRestriction),
            RouteNetworkApplier(context, dpm, store.settings, routes, siteRestriction),
            routes, siteRestriction, store.repository, store.runner, store.session,
        ).also { model -> settle { !model.uiState.value.loading } }
    }

    /**
     * The qualifiers give a 480 by 2400 dp window for the composed tab.
     */
    @Test
    @Config(qualifiers = "w480dp-h2400dp")
    fun theRouteChosenAtWelcomeAppliedFromTheTabHidesTheAppsOutsideItAndReleasingShowsThemAgain() {
        installLauncherApp(WAZE)
        installLauncherApp(OTHER)
        // A pending choice saved before the model exists is what the tab offers as the welcome
        // choice. APPS mode keeps only the route's apps visible, as the assertions below show.
        RouteRepository(store.preferences).setPendingChoice(PendingRouteChoice(ROUTE, RouteApplyMode.APPS))
        val model = viewModel()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            val state by model.uiState.collectAsState()
            MiraTraTheme {
                EmbeddedRoutesTab(
                    state, model::applyRoute, model::applyNetworkOnlyRoute, model::releaseRoute,
                    model::releaseNetworkOnlyRoute, model::prepareRoute, model::cancelDownloads, model::toggleApp,
                    model::loadPickableApps, model::addAppsToRoute, model::removeAppFromRoute, model::saveCustomRoute,
                    model::deleteCustomRoute, model::reapplySiteLimit, model::dismissPendingChoice, model::clearMessage, {},
                )
            }
        }

        // The welcome choice's panel applies in the chosen mode, after a confirmation.
        settle { composedNodes(activity.window.decorView).any { it.text() == "החל" } }
        // The same label is clicked twice: first on the panel, then on the confirmation dialog
        // that the first click opens.
        composedNodes(activity.window.decorView).click("החל")
        settle { ShadowDialog.getLatestDialog() != null }
        composedNodes(ShadowDialog.getLatestDialog().window!!.decorView).click("החל")
        // Applying counts as done once the route is active and no route is busy; the active id
        // alone could be read mid-apply.
        settle { model.uiState.value.activeRouteId == ROUTE && model.uiState.value.busyRouteId == null }
        // OTHER lies outside the route, so it is hidden and listed as blocked, while the route's
        // own app stays visible.
        assertTrue(dpm.isApplicationHidden(admin, OTHER))
        assertFalse(dpm.isApplicationHidden(admin, WAZE))
        assertEquals(setOf(OTHER), runBlocking { store.settings.getBlockedAppPackages() })
        // Applying consumes the pending welcome choice.
        assertEquals(null, RouteRepository(store.preferences).pendingChoice())

        // Releasing unhides OTHER and leaves the blocked set empty.
        model.releaseRoute()
        settle { model.uiState.value.activeRouteId == null && model.uiState.value.busyRouteId == null }
        assertFalse(dpm.isApplicationHidden(admin, OTHER))
        assertEquals(emptySet<String>(), runBlocking { store.settings.getBlockedAppPackages() })
    }

    @Test
    fun aCustomRouteSavedWithTwoPickedAppsIsListedAndDeletingItRemovesIt() {
        installLauncherApp(WAZE)
        installLauncherApp(OTHER)
        val model = viewModel()
        model.loadPickableApps()
        // Waits until loading has ended and the list has entries.
        settle { !model.uiState.value.pickableAppsLoading && model.uiState.value.pickableApps.isNotEmpty() }
        // Only the two installed launcher apps are picked, whatever else the scan lists.
        val picked = model.uiState.value.pickableApps.filter { it.packageName == WAZE || it.packageName == OTHER }

        // A null id saves a new route.
        model.saveCustomRoute(null, "מסלול עבודה", picked)
        settle { model.uiState.value.routes.any { it.route.isCustom } }
        val custom = model.uiState.value.routes.single { it.route.isCustom }
        assertEquals("מסלול עבודה", custom.route.title)
        assertEquals(setOf(WAZE, OTHER), custom.apps.map { it.packageName }.toSet())

        model.deleteCustomRoute(custom.route.id)
        settle { model.uiState.value.routes.none { it.route.isCustom } }
        // Deleting removes the route from the repository as well as from the UI state.
        assertTrue(RouteRepository(store.preferences).customRoutes().isEmpty())
    }

    @Test
    fun downloadingARoutesMissingAppsQueuesThemOnTheRunner() {
        PlayStandIn().use { play ->
            play.trustClient()
            // Each of the route's two default packages is listed with a single split. The two
            // saved URLs point the session and the update source at this server.
            play.list(WAZE, "Waze", 1, "1", mapOf("base.apk" to byteArrayOf(1)))
            play.list(PANGO, "Pango", 1, "1", mapOf("base.apk" to byteArrayOf(2)))
            store.preferences.saveString(PlayAccountSession.KEY_DISPENSER_URL, play.dispenserUrl())
            store.preferences.saveString(PlayUpdateSource.KEY_BASE_URL, play.playBaseUrl())
            // The session is signed in before the model is built.
            runBlocking { store.session.signIn("user@example.com") }
            val model = viewModel()

            // The route's default apps (Waze, Pango) are not on the device.
            model.prepareRoute(ROUTE)
            // Waits for at least two Finished events, one per missing package. The set comparison
            // below ignores order and repeats, including events left from earlier runner work.
            settle { events.filterIsInstance<UpdateRunnerEvent.Finished>().size >= 2 }
            assertEquals(
                setOf(WAZE, PANGO),
                events.filterIsInstance<UpdateRunnerEvent.Finished>().map { it.packageName }.toSet(),
            )
        }
    }

    /**
     * Registers a labelled, installed package and an activity answering MAIN with the LAUNCHER
     * category, so a launcher query on the shadow package manager lists it.
     */
    private fun installLauncherApp(packageName: String) {
        val app = ApplicationInfo().apply {
            this.packageName = packageName
            nonLocalizedLabel = "Label of $packageName"
            flags = ApplicationInfo.FLAG_INSTALLED or ApplicationInfo.FLAG_HAS_CODE
        }
        shadowOf(context.packageManager).installPackage(
            PackageInfo().apply {
                this.packageName = packageName
                applicationInfo = app
            },
        )
        shadowOf(context.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
            ResolveInfo().apply {
                activityInfo = ActivityInfo().apply {
                    this.packageName = packageName
                    name = "$packageName.Main"
                    applicationInfo = app
                }
            },
        )
    }

    private companion object {
        const val ROUTE = "waze"
        const val WAZE = "com.waze"
        const val PANGO = "com.unicell.pangoandroid"
        const val OTHER = "com.example.other"
    }
}
