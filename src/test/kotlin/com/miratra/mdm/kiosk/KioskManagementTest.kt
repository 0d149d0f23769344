/*
 * Robolectric tests that drive the kiosk view models, the kiosk launcher activity, the unlock
 * handler, the DNS filter service and kiosk-only setup. They all use one in-memory Room database
 * and one shared-preferences file, and the objects are built by hand through their generated
 * factories instead of by Hilt. The fields form one object graph. Settings wrap the preferences
 * and the database, and the password manager, restriction coordinator and lock manager are built
 * on those settings, so a value one object writes is the value the next one reads. The activity
 * test installs hand-made Hilt component objects so KioskActivity's injector and view-model
 * factory return these same instances. Each test passes a condition to settle before it asserts,
 * and close runs queued Compose work before it closes the database.
 */
package com.miratra.mdm.kiosk

import android.app.Activity
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.room.Room
import com.google.gson.Gson
import com.miratra.mdm.MiraTraDeviceAdminReceiver
import com.miratra.mdm.R
import com.miratra.mdm.appblocker.schedule.AppRestrictionCoordinator
import com.miratra.mdm.appblocker.schedule.AppScheduleCoordinator_Factory
import com.miratra.mdm.appblocker.schedule.AppScheduleRepository_Factory
import com.miratra.mdm.data.db.AppDatabase
import com.miratra.mdm.data.local.PreferencesManager_Factory
import com.miratra.mdm.data.repository.SettingsRepositoryImpl_Factory
import com.miratra.mdm.firewall.data.FirewallCaptureSessionStore_Factory
import com.miratra.mdm.kiosk.manager.KioskAssistantBlocker
import com.miratra.mdm.kiosk.manager.KioskLockManager
import com.miratra.mdm.kiosk.net.KioskDnsVpnService
import com.miratra.mdm.kiosk.net.dnsQuery
import com.miratra.mdm.kiosk.network.KioskNetworkController_Factory
import com.miratra.mdm.kiosk.ui.KioskActivity
import com.miratra.mdm.kiosk.ui.KioskActivity_GeneratedInjector
import com.miratra.mdm.kiosk.ui.KioskUnlockHandler
import com.miratra.mdm.kiosk.utils.KioskMemoryCleaner_Factory
import com.miratra.mdm.kiosk.utils.SystemIndicatorsManager_Factory
import com.miratra.mdm.kiosk.vm.KioskAccessLevel
import com.miratra.mdm.kiosk.vm.KioskAccessSession
import com.miratra.mdm.kiosk.vm.KioskAppSelectionViewModel_Factory
import com.miratra.mdm.kiosk.vm.KioskManagementViewModel
import com.miratra.mdm.kiosk.vm.KioskManagementViewModel_Factory
import com.miratra.mdm.kiosk.vm.KioskViewModel
import com.miratra.mdm.kiosk.vm.KioskViewModel_Factory
import com.miratra.mdm.ministore.StoreTestApplication
import com.miratra.mdm.ministore.domain.MiniStoreAccessGate
import com.miratra.mdm.routes.data.RouteRepository
import com.miratra.mdm.security.ManagementSessionGuard_Factory
import com.miratra.mdm.security.PasswordManager
import com.miratra.mdm.settle
import com.miratra.mdm.ui.composedNodes
import com.miratra.mdm.ui.runQueuedComposeWork
import com.miratra.mdm.ui.screens.kioskonly.KioskOnlySetupViewModel_Factory
import com.miratra.mdm.ui.text
import com.miratra.mdm.utils.update.AppDistributionReporter
import com.miratra.mdm.utils.update.UpdateManager
import dagger.hilt.android.ViewModelLifecycle
import dagger.hilt.android.components.ActivityComponent
import dagger.hilt.android.components.ActivityRetainedComponent
import dagger.hilt.android.components.ViewModelComponent
import dagger.hilt.android.internal.builders.ActivityComponentBuilder
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint
import dagger.hilt.android.internal.managers.SavedStateHandleHolder
import dagger.hilt.internal.GeneratedComponent
import java.net.InetSocketAddress
import java.time.Duration
import javax.inject.Provider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowPausedSystemClock
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
@Config(application = StoreTestApplication::class)
class KioskManagementTest {

    private val context = RuntimeEnvironment.getApplication() as StoreTestApplication
    /**
     * In-memory and allowing main-thread queries, so DAO calls from the test thread work and each
     * test instance starts with an empty database.
     */
    private val database = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java)
        .allowMainThreadQueries().build()
    private val dpm = context.getSystemService(DevicePolicyManager::class.java)!!
    /**
     * The same file that PreferencesManager wraps; tests read keys such as kiosk_app_packages,
     * kiosk_only_mode and password_hash straight from it to check what the view models stored.
     */
    private val prefs = context.getSharedPreferences("secure_guard_prefs", Context.MODE_PRIVATE)
    private val preferences = PreferencesManager_Factory.newInstance(prefs)
    private val settings = SettingsRepositoryImpl_Factory.newInstance(preferences, database.blockedAppCacheDao())
    private val passwordManager = PasswordManager(settings)
    private val restrictions = AppRestrictionCoordinator(context, dpm, settings, preferences)
    /**
     * This one instance goes to both view-model builders and is injected into KioskActivity.
     */
    private val lockManager = KioskLockManager(context, dpm, settings, KioskAssistantBlocker(context, settings, restrictions))
    /**
     * Shared by management() and kiosk(), so the second test can read here the access level that
     * the unlock handler grants through a kiosk() model.
     */
    private val accessSession = KioskAccessSession()
    /**
     * The admin component that setDeviceOwner registers and that lock-task packages are read back
     * for.
     */
    private val admin = MiraTraDeviceAdminReceiver.getComponentName(context)

    @After
    fun close() {
        // Runs the Compose work left queued by screens composed in a test, and does it before the
        // database they may read is closed.
        runQueuedComposeWork()
        database.close()
    }

    /** The view models as the app's component builds them for the kiosk screens. */
    private fun management(): KioskManagementViewModel = KioskManagementViewModel_Factory.newInstance(
        context, settings, lockManager, passwordManager, accessSession,
        ManagementSessionGuard_Factory.newInstance(
            MiniStoreAccessGate(), FirewallCaptureSessionStore_Factory.newInstance(preferences),
        ),
    )

    /**
     * Builds a fresh KioskViewModel on each call: the unlock helper and the Hilt map each get a
     * new one, but all of them share the fields above.
     */
    private fun kiosk(): KioskViewModel = KioskViewModel_Factory.newInstance(
        context, settings, passwordManager, lockManager, SystemIndicatorsManager_Factory.newInstance(context),
        KioskMemoryCleaner_Factory.newInstance(context), KioskNetworkController_Factory.newInstance(context, dpm),
        accessSession, UpdateManager(context, preferences, AppDistributionReporter(context, preferences)),
    )

    /**
     * The Hilt component pieces KioskActivity reaches: the retained and activity components, the
     * activity's injector and the view-model factory that builds [KioskViewModel] for KioskScreen.
     */
    private fun activityGraph(): Any {
        // Its build() returns a component whose map holds only KioskViewModel, mapped to kiosk();
        // the saved state handle and lifecycle it receives are ignored.
        val viewModels = object : ViewModelComponentBuilder {
            override fun savedStateHandle(handle: SavedStateHandle) = this
            override fun viewModelLifecycle(lifecycle: ViewModelLifecycle) = this
            override fun build(): ViewModelComponent = object : ViewModelComponent, GeneratedComponent,
                HiltViewModelFactory.ViewModelFactoriesEntryPoint {
                override fun getHiltViewModelMap(): Map<Class<*>, Provider<ViewModel>> =
                    mapOf(KioskViewModel::class.java to Provider<ViewModel> { kiosk() })
                override fun getHiltViewModelAssistedMap(): Map<Class<*>, Any> = emptyMap()
            }
        }
        // One object serves as the injector and as both view-model entry points; the inject method
        // sets the four fields KioskActivity reads, with a new assistant blocker each time.
        val activityComponent = object : ActivityComponent, GeneratedComponent, KioskActivity_GeneratedInjector,
            DefaultViewModelFactories.ActivityEntryPoint, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint {
            override fun injectKioskActivity(kioskActivity: KioskActivity) {
                kioskActivity.settingsRepository = settings
                kioskActivity.prefs = prefs
                kioskActivity.kioskLockManager = lockManager
                kioskActivity.assistantBlocker = KioskAssistantBlocker(context, settings, restrictions)
            }
            // The key map and the builder feed the internal factory, so ViewModelProvider on the
            // activity resolves KioskViewModel through kiosk().
            override fun getViewModelKeys(): Map<Class<*>, Boolean> = mapOf(KioskViewModel::class.java to true)
            override fun getViewModelComponentBuilder(): ViewModelComponentBuilder = viewModels
            override fun getHiltInternalFactoryFactory() =
                DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(viewModelKeys, viewModels)
        }
        // Its builder ignores the activity passed in and always builds the single
        // activityComponent above.
        val retained = object : ActivityRetainedComponent, GeneratedComponent,
            ActivityComponentManager.ActivityComponentBuilderEntryPoint {
            override fun activityComponentBuilder() = object : ActivityComponentBuilder {
                override fun activity(activity: Activity) = this
                override fun build(): ActivityComponent = activityComponent
            }
        }
        // This object becomes the application's component; Hilt's retained-component manager asks
        // it for a builder, which always yields retained.
        return object : GeneratedComponent,
            HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint {
            override fun retainedComponentBuilder() = object : ActivityRetainedComponentBuilder {
                override fun savedStateHandleHolder(holder: SavedStateHandleHolder) = this
                override fun build(): ActivityRetainedComponent = retained
            }
        }
    }

    /**
     * Registers the package with the shadow package manager and adds a launcher resolve entry
     * twice: once for the general MAIN/LAUNCHER query and once for a query limited to this
     * package. Code that lists launcher apps and code that looks up one app's launcher activity
     * both find it, under the given label.
     */
    private fun installLauncherApp(packageName: String, label: String) {
        val app = ApplicationInfo().apply { this.packageName = packageName; nonLocalizedLabel = label }
        shadowOf(context.packageManager).installPackage(
            PackageInfo().apply { this.packageName = packageName; applicationInfo = app },
        )
        shadowOf(context.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
            ResolveInfo().apply {
                activityInfo = ActivityInfo().apply { this.packageName = packageName; name = "Main"; applicationInfo = app }
            },
        )
        shadowOf(context.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName),
            ResolveInfo().apply {
                activityInfo = ActivityInfo().apply { this.packageName = packageName; name = "Main"; applicationInfo = app }
            },
        )
    }

    @Test
    fun twoChosenAppsAreStoredAllowedInLockTaskAndAreTheKioskAppsShown() {
        // Makes admin the device owner before any selection, because the lock-task list is later
        // read back for admin.
        shadowOf(dpm).setDeviceOwner(admin)
        installLauncherApp("org.example.maps", "Maps")
        installLauncherApp("org.example.notes", "Notes")
        // Game is installed but never chosen, so it must be missing from the stored set, from the
        // lock-task list and from the launcher.
        installLauncherApp("org.example.game", "Game")
        runBlocking { settings.setKioskModeEnabled(true) }

        val selection = KioskAppSelectionViewModel_Factory.newInstance(
            context, settings,
            AppScheduleCoordinator_Factory.newInstance(context, AppScheduleRepository_Factory.newInstance(preferences, Gson()), restrictions),
            lockManager,
        )
        // Waits until all three installed launcher apps are loaded, so the toggles act on a full
        // list.
        settle { selection.uiState.value.allApps.size == 3 }
        selection.toggleApp("org.example.maps")
        settle { "org.example.maps" in selection.uiState.value.selectedPackages }
        selection.toggleApp("org.example.notes")
        // Waiting for two entries shows the first choice survived the second toggle.
        settle { selection.uiState.value.selectedPackages.size == 2 }

        assertEquals(setOf("org.example.maps", "org.example.notes"), prefs.getStringSet("kiosk_app_packages", null))
        // The lock-task list must hold the app's own package as well as the two chosen ones.
        val lockTask = dpm.getLockTaskPackages(admin).toSet()
        assertTrue(lockTask.containsAll(setOf(context.packageName, "org.example.maps", "org.example.notes")))
        assertFalse("org.example.game" in lockTask)

        // The kiosk launcher, its fields and view model given as the app's component gives them.
        context.component = activityGraph()
        val launcher = Robolectric.buildActivity(KioskActivity::class.java).create()
        // The activity's view model, from its Hilt factory, read in before the first frame is drawn.
        val model = ViewModelProvider(launcher.get())[KioskViewModel::class.java]
        // refresh loads the kiosk app list, and waiting for loading to end means the screen
        // composes with the stored choices.
        model.refresh()
        settle { !model.uiState.value.loading }
        val activity = launcher.start().postCreate(null).resume().visible().get()
        // Collects the text of every composed node under the window, so the checks apply to labels
        // actually drawn, which are the labels given at install.
        val shown = composedNodes(activity.window.decorView).map { it.text() }
        assertTrue("Maps" in shown && "Notes" in shown)
        assertFalse("Game" in shown)
    }

    @Test
    fun theKioskCodeSavedWithKioskModeUnlocksTheKioskAndAnotherCodeDoesNot() {
        val model = management()
        settle { !model.uiState.value.isLoading }
        var saved: Boolean? = null
        // saved stays null until the callback runs, so settle waits for a result of either kind.
        model.setKioskCode("4826") { saved = it }
        settle { saved != null }
        assertTrue(saved!!)
        assertTrue(model.uiState.value.isKioskCodeSet)

        // Saving with kiosk mode on brings the kiosk launcher up.
        shadowOf(dpm).setDeviceOwner(admin)
        model.setKioskModeEnabled(true)
        settle { model.uiState.value.isKioskModeEnabled }
        var done = false
        // With kiosk mode on, saveAndApply must start KioskActivity, which is checked as the next
        // started activity.
        model.saveAndApply { done = true }
        settle { done }
        assertEquals(ComponentName(context, KioskActivity::class.java), shadowOf(context).nextStartedActivity.component)
        // Drains the remaining started activities, so the null check after the wrong code only
        // sees what the unlock starts.
        while (shadowOf(context).nextStartedActivity != null) Unit

        // The dialog visibility state that the handler clears on success; each unlock sets it back
        // to true first so no result carries over.
        val passwordDialog = mutableStateOf(true)
        fun unlock(code: String) = runBlocking {
            passwordDialog.value = true
            // A fresh kiosk view model is used for each attempt, and the handler runs to
            // completion inside runBlocking.
            KioskUnlockHandler(kiosk(), code, context, mutableStateOf(false), passwordDialog, mutableStateOf(false)).execute()
        }
        // Wrong code: the dialog stays open, the wrong-password toast shows and no activity
        // starts.
        unlock("1357")
        assertTrue(passwordDialog.value)
        assertEquals(context.getString(R.string.dialog_error_wrong_password), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(context).nextStartedActivity)

        // The saved code closes the dialog, raises the shared session to KIOSK_CODE and starts
        // MainActivity.
        unlock("4826")
        assertFalse(passwordDialog.value)
        assertEquals(KioskAccessLevel.KIOSK_CODE, accessSession.level)
        assertEquals("com.miratra.mdm.MainActivity", shadowOf(context).nextStartedActivity.component!!.className)
    }

    @Test
    fun theDnsFilterStartsItsServiceAndTheOpenWindowLetsEveryNameThroughUntilItEnds() {
        // Both flags are written straight to preferences before the model is built, so it loads
        // with them on.
        prefs.edit().putBoolean("kiosk_only_mode", true).putBoolean("kiosk_mode_enabled", true).commit()
        ShadowVpnService.setPrepareResult(null) // VPN permission already granted
        // Two days of uptime pass before the window opens, so the reset further down moves the
        // clock back before the opening time.
        ShadowSystemClock.advanceBy(Duration.ofDays(2))
        val model = management()
        settle { !model.uiState.value.isLoading }
        // Turning the filter on must start KioskDnsVpnService, which is seen as the next started
        // service.
        model.setNetFilterEnabled(true)
        settle { model.uiState.value.isNetFilterEnabled }
        val started = shadowOf(context).nextStartedService
        assertEquals(ComponentName(context, KioskDnsVpnService::class.java), started.component)

        // Built without onCreate; answer is called directly with an upstream lambda.
        val service = Robolectric.buildService(KioskDnsVpnService::class.java).get()
        var asked = 0
        // Counts how often answer asks for a resolver and supplies none. A forwarded query yields
        // null and raises the count, while a refused one yields a reply and leaves the count
        // unchanged.
        val upstream = { asked++; null as InetSocketAddress? }
        val query = dnsQuery("example.org")

        // With the window open, example.org is forwarded, and upstream is asked exactly once.
        model.openInternetWindow()
        assertTrue(model.uiState.value.isInternetOpen)
        assertNull(service.answer(query, query.size, upstream)) // forwarded, not refused
        assertEquals(1, asked)

        // Sixteen minutes on, the window is over: the query is refused and asked stays at 1.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(16))
        val refusal = service.answer(query, query.size, upstream)!!
        assertEquals(1, asked)
        assertEquals(3, refusal[28 + 3].toInt() and 0x0F) // NXDOMAIN

        // A window opened after two days of uptime ends at a restart, whose clock starts again.
        model.openInternetWindow()
        // After reopening, the clock reset makes the window count as ended, so the query is
        // refused again without asking upstream.
        ShadowPausedSystemClock.reset()
        assertNotNull(service.answer(query, query.size, upstream))
        assertEquals(1, asked)
    }

    @Test
    fun kioskOnlySetupRefusesAnEmptyPasswordAndWithAValidOneStoresItAndTurnsKioskOnlyOn() {
        // Uses the shared password manager and settings, so the stored hash can be checked through
        // passwordManager.
        val model = KioskOnlySetupViewModel_Factory.newInstance(context, passwordManager, settings, RouteRepository(preferences))
        // Submitting with no password sets the too-short error and stores no hash.
        model.submit()
        assertEquals(R.string.setup_error_password_too_short, model.uiState.value.errorResId)
        assertNull(prefs.getString("password_hash", null))

        model.onPasswordChanged("2468")
        model.onConfirmPasswordChanged("2468")
        model.submit()
        // Waits for both the flag and the end of loading before checking the error and the stored
        // password.
        settle { prefs.getBoolean("kiosk_only_mode", false) && !model.uiState.value.isLoading }
        assertNull(model.uiState.value.errorResId)
        assertTrue(prefs.getBoolean("kiosk_only_mode", false))
        // Only the submitted password verifies against the stored hash.
        assertTrue(runBlocking { passwordManager.verifyPassword("2468") })
        assertFalse(runBlocking { passwordManager.verifyPassword("1357") })
        // The screen that collects the event may start after setup ended, as after a rotation.
        runBlocking { withTimeout(1_000) { model.setupCompleteEvent.first() } }
    }
}
