/*
 * Wires AppScheduleViewModel and AppScheduleCoordinator by their generated factories over an
 * in-memory database, the app's shared preferences and a Gson-backed schedule repository. The
 * coordinator is handed to the application's component so that the manifest's receiver finds it.
 * One test saves a daily rule around the current time, checks that the app is suspended and that
 * an alarm is set for the window's end, then moves the clock past that end and fires the alarm
 * until the suspension lifts. The other test checks that a wrong password keeps the screen locked
 * and that the right one then opens it.
 */
package com.miratra.mdm.appblocker

import android.app.AlarmManager
import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.os.SystemClock
import androidx.room.Room
import com.google.gson.Gson
import com.miratra.mdm.MiraTraDeviceAdminReceiver
import com.miratra.mdm.R
import com.miratra.mdm.appblocker.schedule.AppRestrictionCoordinator
import com.miratra.mdm.appblocker.schedule.AppScheduleCoordinator
import com.miratra.mdm.appblocker.schedule.AppScheduleCoordinator_Factory
import com.miratra.mdm.appblocker.schedule.AppScheduleReceiverEntryPoint
import com.miratra.mdm.appblocker.schedule.AppScheduleRepository_Factory
import com.miratra.mdm.appblocker.schedule.ScheduleDay
import com.miratra.mdm.appblocker.schedule.ui.AppScheduleEvent
import com.miratra.mdm.appblocker.schedule.ui.AppScheduleViewModel
import com.miratra.mdm.appblocker.schedule.ui.AppScheduleViewModel_Factory
import com.miratra.mdm.data.db.AppDatabase
import com.miratra.mdm.data.local.PreferencesManager_Factory
import com.miratra.mdm.data.repository.SettingsRepositoryImpl_Factory
import com.miratra.mdm.ministore.StoreTestApplication
import com.miratra.mdm.ministore.domain.MiniStoreAccessGate
import com.miratra.mdm.security.PasswordManager
import com.miratra.mdm.settle
import dagger.hilt.internal.GeneratedComponent
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowSystem

@RunWith(RobolectricTestRunner::class)
// Instrumented, the schedule's reads of System.currentTimeMillis() follow Robolectric's clock.
@Config(application = StoreTestApplication::class, instrumentedPackages = ["com.miratra.mdm.appblocker.schedule"])
class AppScheduleTest {

    /**
     * StoreTestApplication has a settable component, which init fills in.
     */
    private val context = RuntimeEnvironment.getApplication() as StoreTestApplication
    private val database = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java)
        .allowMainThreadQueries().build()
    private val dpm = context.getSystemService(DevicePolicyManager::class.java)!!
    /**
     * The same preferences file the app's other tests use, shared by the settings, the schedule
     * repository and the coordinator.
     */
    private val preferences = PreferencesManager_Factory.newInstance(
        context.getSharedPreferences("secure_guard_prefs", Context.MODE_PRIVATE),
    )
    private val settings = SettingsRepositoryImpl_Factory.newInstance(preferences, database.blockedAppCacheDao())
    private val passwordManager = PasswordManager(settings)
    private val gate = MiniStoreAccessGate()
    private val repository = AppScheduleRepository_Factory.newInstance(preferences, Gson())
    /**
     * One coordinator serves both the view model and the alarm receiver, so the rule saved through
     * the screen is the one the alarm acts on.
     */
    private val coordinator = AppScheduleCoordinator_Factory.newInstance(
        context, repository, AppRestrictionCoordinator(context, dpm, settings, preferences),
    )
    private val admin = MiraTraDeviceAdminReceiver.getComponentName(context)

    init {
        // The receiver finds its coordinator through the application's component, as under Hilt.
        context.component = object : GeneratedComponent, AppScheduleReceiverEntryPoint {
            override fun scheduleCoordinator(): AppScheduleCoordinator = coordinator
        }
    }

    @After
    fun close() = database.close()

    /** The view model as the app's component builds it for the schedule screen. */
    private fun viewModel(): AppScheduleViewModel = AppScheduleViewModel_Factory.newInstance(
        context, settings, passwordManager, gate, repository, coordinator,
    )

    /**
     * Gives the package a launcher activity as well as a PackageInfo, so it resolves for
     * ACTION_MAIN with CATEGORY_LAUNCHER.
     */
    private fun installLauncherApp(packageName: String) {
        val app = ApplicationInfo().apply { this.packageName = packageName }
        shadowOf(context.packageManager).installPackage(
            PackageInfo().apply { this.packageName = packageName; applicationInfo = app },
        )
        shadowOf(context.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
            ResolveInfo().apply {
                activityInfo = ActivityInfo().apply { this.packageName = packageName; name = "Main"; applicationInfo = app }
            },
        )
    }

    @Test
    fun aRuleAroundNowSuspendsItsAppUntilTheBoundaryAlarmEndsIt() {
        shadowOf(dpm).setDeviceOwner(admin)
        // Allows exact alarms, so the boundary alarm can be set for its exact time.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        installLauncherApp("org.example.game")
        val model = viewModel()
        settle { model.uiState.value.apps.isNotEmpty() }

        // A window from five minutes ago to half an hour from now, every day, on Robolectric's clock.
        val now = Calendar.getInstance().apply { timeInMillis = ShadowSystem.currentTimeMillis() }
        // Minutes since midnight on Robolectric's clock; for example, 14:20 gives 860.
        val minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)
        // Adding 1435 modulo 1440 is five minutes earlier and wraps past midnight: minute 2
        // (00:02) gives 1437 (23:57). Adding 30 likewise wraps: 1430 (23:50) gives 20 (00:20).
        listOf(
            AppScheduleEvent.NewRule,
            AppScheduleEvent.NameChanged("Homework"),
            AppScheduleEvent.ToggleApp("org.example.game"),
            AppScheduleEvent.SetDays(ScheduleDay.entries.toSet()),
            AppScheduleEvent.StartChanged(0, (minute + 1435) % 1440),
            AppScheduleEvent.EndChanged(0, (minute + 30) % 1440),
            AppScheduleEvent.Save,
        ).forEach(model::onEvent)
        // The save ends by setting a message, which is awaited before its text is checked.
        settle { model.uiState.value.message != null }

        assertEquals(context.getString(R.string.app_schedule_saved), model.uiState.value.message)
        // Now falls inside the window, so saving suspends the app at once.
        assertTrue(dpm.isPackageSuspended(admin, "org.example.game"))
        // The window's end is now plus 30 minutes with seconds and milliseconds cut off, because
        // the rule holds only whole minutes.
        val end = (now.clone() as Calendar).apply {
            add(Calendar.MINUTE, 30)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
        // single fails unless exactly one scheduled alarm triggers at that end time.
        val boundary = alarms.scheduledAlarms.single { it.triggerAtMs == end }
        assertEquals(AppScheduleCoordinator.ACTION_BOUNDARY, shadowOf(boundary.operation).savedIntent.action)

        // The window has ended when the alarm goes off; the broadcast reaches the receiver through the manifest.
        SystemClock.setCurrentTimeMillis(end + 60_000)
        // The clock has already moved a minute past the end, so the receiver handles the boundary
        // with the window over.
        alarms.fireAlarm(boundary)
        // settle waits because the suspension may lift after fireAlarm returns; the assertion then
        // fails if it never does.
        settle { !dpm.isPackageSuspended(admin, "org.example.game") }
        assertFalse(dpm.isPackageSuspended(admin, "org.example.game"))
    }

    @Test
    fun aWrongPasswordLeavesTheScheduleLocked() {
        // Setup complete together with a saved password makes the screen ask for the password.
        preferences.saveBoolean("is_setup_complete", true)
        runBlocking { passwordManager.createAndSavePassword("2468") }
        val model = viewModel()

        model.onEvent(AppScheduleEvent.SubmitPassword("1357"))
        settle { model.uiState.value.passwordError != null }
        assertEquals(context.getString(R.string.dialog_error_wrong_password), model.uiState.value.passwordError)
        assertFalse(model.uiState.value.accessGranted)
        // The failed attempt also leaves the shared gate unprivileged.
        assertFalse(gate.isPrivileged())

        // The right password on the same model grants access, so a wrong attempt does not lock the
        // screen for good.
        model.onEvent(AppScheduleEvent.SubmitPassword("2468"))
        settle { model.uiState.value.accessGranted }
        assertTrue(model.uiState.value.accessGranted)
    }
}
