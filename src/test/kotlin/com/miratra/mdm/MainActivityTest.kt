/*
 * Starts MainActivity under the manifest's real application and Hilt component, and drives its
 * Compose UI through semantics nodes. The tests cover the first screen on a fresh device, the
 * password-gated settings of a device owner that finished setup, every listed navigation route,
 * the application's start work, and a DNS list refresh run by WorkManager. Each test builds
 * activities with Robolectric and then calls settle, which runs the main looper until the expected
 * text appears. shownNodes reaches dialogs as well, since each dialog lives in its own window.
 * Animations are turned off before each test and queued Compose work is run after it.
 */
package com.miratra.mdm

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.view.WindowManagerGlobal
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.text.AnnotatedString
import androidx.room.Room
import androidx.startup.InitializationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.miratra.mdm.data.db.AppDatabase
import com.miratra.mdm.dns.background.DnsBlocklistRefreshScheduler
import com.miratra.mdm.dns.background.DnsBlocklistWorkerEntryPoint
import com.miratra.mdm.kiosk.ui.EXTRA_START_DESTINATION
import com.miratra.mdm.ministore.StoreGraph
import com.miratra.mdm.network.NetworkGuardCoordinator
import com.miratra.mdm.removal.RemovalGraph
import com.miratra.mdm.removal.RemovalPolicyOption
import com.miratra.mdm.security.PasswordManager
import com.miratra.mdm.standin.LocalListServer
import com.miratra.mdm.ui.click
import com.miratra.mdm.ui.composedNodes
import com.miratra.mdm.ui.runQueuedComposeWork
import com.miratra.mdm.ui.text
import com.miratra.mdm.utils.FileLogger
import dagger.hilt.android.EntryPointAccessors
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The app as the launcher starts it: the manifest's application with its real Hilt component, and MainActivity. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MiraTraApplication::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication() as MiraTraApplication

    @Before
    fun animationsOff() {
        // As in developer options: Compose ends its endless animations, which would keep the looper busy.
        Settings.Global.putFloat(app.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
    }

    @After
    fun tearDown() = runQueuedComposeWork()

    /** Opens MainActivity (at [route] when given) and returns the texts shown once [shown] appears. */
    private fun open(route: String? = null, shown: String): List<String> {
        // Without a route the extra is left out, so MainActivity opens at its own start screen.
        val intent = Intent(app, MainActivity::class.java).apply { route?.let { putExtra(EXTRA_START_DESTINATION, it) } }
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        var texts = emptyList<String>()
        // The lambda re-reads every node's text on each pass, so the returned list is the one seen
        // when shown first appeared, or the last one read if 10 s run out.
        settle { texts = composedNodes(activity.window.decorView).map { it.text() }; shown in texts }
        return texts
    }

    /** The composed nodes of every window: a dialog is a window of its own. */
    private fun shownNodes(): List<SemanticsNode> {
        val global = WindowManagerGlobal.getInstance()
        // WindowManagerGlobal keeps its root views in the private mViews list; reading it by
        // reflection reaches every window, not only the activity's.
        val views = WindowManagerGlobal::class.java.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<*>
        // A window whose nodes can't be read adds no nodes instead of failing the test.
        return views.flatMap { view -> runCatching { composedNodes(view as View) }.getOrDefault(emptyList()) }
    }

    /** Scrolls the shown list to its end, until [label] shows. */
    private fun scrollToEnd(label: () -> String) {
        // Scrolls the first scrollable node by (0, 10,000) px in one step, far enough to reach its
        // end; first throws if nothing shown can scroll.
        shownNodes().first { SemanticsActions.ScrollBy in it.config }.config[SemanticsActions.ScrollBy].action!!.invoke(0f, 10_000f)
        settle { shownNodes().any { it.text() == label() } }
        // settle gives up silently after 10 s, so this assertion is what fails the test when the
        // label never shows.
        assertTrue(shownNodes().any { it.text() == label() })
    }

    @Test
    fun aFreshDeviceOpensWelcome() {
        assertTrue(app.getString(R.string.welcome_start) in open(shown = app.getString(R.string.welcome_start)))
    }

    @Test
    fun aDeviceOwnerWithSetupCompleteOpensTheDashboardAndSettingsAfterThePassword() {
        // Registers the app's admin receiver as device owner in Robolectric's DevicePolicyManager
        // shadow.
        shadowOf(app.getSystemService(DevicePolicyManager::class.java))
            .setDeviceOwner(ComponentName(app, MiraTraDeviceAdminReceiver::class.java))
        val database = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).allowMainThreadQueries().build()
        val settings = StoreGraph(app, database).settings
        // The password, the setup flag and the removal policy are stored before the activity
        // exists, so its first screen already sees them.
        runBlocking {
            PasswordManager(settings).createAndSavePassword("2468")
            settings.setSetupComplete(true)
            RemovalGraph(app).use { it.manager.configure(RemovalPolicyOption.FREE) }
        }
        database.close()
        val intent = Intent(app, MainActivity::class.java)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val view = activity.window.decorView
        val settingsButton = app.getString(R.string.dashboard_button_settings)
        settle { composedNodes(view).any { it.text() == settingsButton } }
        composedNodes(view).click(settingsButton)
        val search = app.getString(R.string.settings_search_label)
        val prompt = app.getString(R.string.dialog_title_enter_password)
        // The password dialog must come first: the settings screen's search field may not show
        // until the password is confirmed.
        settle { shownNodes().any { it.text() == prompt } }
        assertFalse(shownNodes().any { it.text() == search })
        // Types the password into the first shown node that accepts text, through its SetText
        // action.
        shownNodes().first { SemanticsActions.SetText in it.config }
            .config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("2468"))
        shownNodes().click(app.getString(R.string.dialog_button_confirm))
        settle { shownNodes().any { it.text() == search } }
        assertTrue(shownNodes().any { it.text() == search })

        // The App maintenance tile, the hub's last, lists its rows, those without an icon too.
        val maintenance = app.getString(R.string.category_app_maintenance)
        // The maintenance tile lies past the first screenful, so the list is scrolled before the
        // tile can be clicked.
        scrollToEnd { maintenance }
        shownNodes().click(maintenance)
        // Reaching this row shows the maintenance list is laid out down to its end.
        scrollToEnd { app.getString(R.string.settings_item_show_boot_toast) }
    }

    @Test
    fun everyRouteOfTheNavHostOpensItsScreen() {
        // Each route is passed as EXTRA_START_DESTINATION to a fresh activity.
        val routes = listOf(
            "welcome", "provisioning", "route_choice", "kiosk_only_setup", "setup", "dashboard", "settings",
            "device_health", "change_password", "app_selection", "app_schedule", "uninstall_protection", "site_block",
            "secure_dns", "netfree_certificates_public", "netfree_certificates", "firewall_graph",
            "mini_store_play_login", "mini_store", "frp_settings", "logs", "report_issue", "kiosk_management",
            "kiosk_app_selection",
        )
        for (route in routes) {
            val intent = Intent(app, MainActivity::class.java).putExtra(EXTRA_START_DESTINATION, route)
            val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
            settle { composedNodes(activity.window.decorView).any { it.text().isNotBlank() } }
            // The route is the assertion message, so a failure names the screen that showed no
            // text.
            assertTrue(route, composedNodes(activity.window.decorView).any { it.text().isNotBlank() })
        }
    }

    @Test
    fun theApplicationStartRunsWithTheRealComponent() {
        // onCreate wrote its start line through the file logger and registered the store's package-change receiver.
        settle { FileLogger.logFiles().any { "device owner=false" in it.readText() } }
        // No device owner is set in this test, so the start line reports false; this assertion
        // fails if the line never reaches a log file.
        assertTrue(FileLogger.logFiles().any { "device owner=false" in it.readText() })
        // The receiver must match package additions and the package data scheme, the form these
        // broadcasts use to carry the package name.
        assertTrue(shadowOf(app).registeredReceivers.any {
            it.intentFilter.matchAction(Intent.ACTION_PACKAGE_ADDED) && it.intentFilter.hasDataScheme("package")
        })
    }

    @Test
    fun theDnsListRefreshWorkerRunsUnderWorkManagerAgainstTheLocalListServer() {
        // Robolectric doesn't create the manifest's providers with the app; this one starts WorkManager, as on a device.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        val lists = Files.createTempDirectory("lists")
        // One listed domain plus 10,000 filler domains, one per line, so the refresh has to handle
        // a list of 10,001 entries.
        Files.write(lists.resolve("gambling.medium-onlydomains.txt"), (listOf("listed.example") + (1..10_000).map { "site$it.example" }).joinToString("\n").toByteArray())
        // use closes the server when the block ends, so the work has to finish inside it.
        LocalListServer(lists).use { server ->
            server.trustClient()
            // commit writes synchronously, so the base URL and the feature switch are stored
            // before the work is scheduled.
            app.getSharedPreferences("secure_guard_prefs", Context.MODE_PRIVATE).edit()
                .putString("blocklist_base_url", server.baseUrl())
                .putBoolean(NetworkGuardCoordinator.DNS_AD_BLOCK_FEATURE_ID, true).commit()
            // Takes the repository from the application's Hilt component through
            // DnsBlocklistWorkerEntryPoint.
            val repository = EntryPointAccessors.fromApplication(app, DnsBlocklistWorkerEntryPoint::class.java)
                .websiteBlockRepository()
            repository.setCategoryEnabled("gambling", true)
            // The work waits for a validated network.
            val tellCallbacks = validateActiveNetwork(app)
            DnsBlocklistRefreshScheduler.schedule(app)
            // Each query's future holds one snapshot, so the state is asked for afresh each time.
            val work = { WorkManager.getInstance(app).getWorkInfosForUniqueWork("dns_blocklist_immediate_refresh").get().single() }
            // Each pass tells the callbacks registered by then about the validated network again,
            // which reaches callbacks registered after validateActiveNetwork ran; the wait ends
            // once the unique work has finished.
            settle {
                tellCallbacks()
                work().state.isFinished
            }
            // SUCCEEDED is checked on its own because FAILED or CANCELLED would also have ended
            // the wait above.
            assertEquals(WorkInfo.State.SUCCEEDED, work().state)
            // The one listed domain now matches, so the downloaded list reached the repository.
            assertTrue(repository.matches("listed.example"))
        }
    }
}
