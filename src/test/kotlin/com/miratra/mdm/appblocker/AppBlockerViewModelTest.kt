/*
 * Builds AppBlockerViewModel by its generated factory over an in-memory database, a StoreGraph,
 * and Robolectric's DevicePolicyManager and PackageManager shadows. The tests send it events and
 * check the device-policy results: hidden and suspended packages, the stored block list and the
 * blocked-app cache. They cover saving and unblocking, a package added by name that is not
 * installed, a refused critical system package, an uninstall whose failure restores the block, and
 * a wrong password. Each test waits on uiState through settle, since the view model's work
 * finishes on the main looper.
 */
package com.miratra.mdm.appblocker

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import androidx.room.Room
import com.miratra.mdm.MiraTraDeviceAdminReceiver
import com.miratra.mdm.R
import com.miratra.mdm.appblocker.AppBlockerEvent.OnAppSelectionChanged
import com.miratra.mdm.appblocker.AppBlockerEvent.OnAppSuspensionChanged
import com.miratra.mdm.appblocker.AppBlockerEvent.OnSaveRequest
import com.miratra.mdm.appblocker.schedule.AppRestrictionCoordinator
import com.miratra.mdm.data.db.AppDatabase
import com.miratra.mdm.ministore.StoreGraph
import com.miratra.mdm.ministore.domain.MiniStoreAccessGate
import com.miratra.mdm.security.PasswordManager
import com.miratra.mdm.settle
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppBlockerViewModelTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * Main-thread queries are allowed because the tests read the DAO with runBlocking on the test
     * thread.
     */
    private val database = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java)
        .allowMainThreadQueries().build()
    private val store = StoreGraph(context, database)
    private val dpm = store.dpm
    private val admin = MiraTraDeviceAdminReceiver.getComponentName(context)
    private val passwordManager = PasswordManager(store.settings)
    /**
     * Each test gets a new gate, so the password test can check that a failed attempt leaves it
     * unprivileged.
     */
    private val gate = MiniStoreAccessGate()

    /**
     * JUnit builds a new instance for each test, so every test starts with the app as device owner
     * and PACKAGE installed.
     */
    init {
        shadowOf(dpm).setDeviceOwner(admin)
        install(PACKAGE)
    }

    @After
    fun close() = database.close()

    /** The view model as the app's component builds it, once its first load has settled. */
    private fun viewModel(): AppBlockerViewModel = AppBlockerViewModel_Factory.newInstance(
        context, store.settings, dpm, passwordManager, gate, store.operator,
        AppRestrictionCoordinator(context, dpm, store.settings, store.preferences), BlockedAppEnforcer(context, dpm, store.settings),
    ).also { model -> settle { !model.uiState.value.isLoading } }

    @Test
    fun savingHidesAndCachesABlockedAppAndSuspendsASuspendedOneAndUnblockingShowsItAgain() {
        install(OTHER)
        val model = viewModel()
        model.onEvent(OnAppSelectionChanged(PACKAGE, true))
        model.onEvent(OnAppSuspensionChanged(OTHER, true))
        model.onEvent(OnSaveRequest)
        settle { model.uiState.value.showSaved }

        // The blocked app is hidden, stored in the block list and cached with its label, while the
        // suspended one is only suspended: OTHER is not in the block set.
        assertTrue(dpm.isApplicationHidden(admin, PACKAGE))
        assertEquals(setOf(PACKAGE), runBlocking { store.settings.getBlockedAppPackages() })
        assertEquals("Label of $PACKAGE", runBlocking { database.blockedAppCacheDao().getByPackageName(PACKAGE) }?.appName)
        assertTrue(dpm.isPackageSuspended(admin, OTHER))

        model.onEvent(AppBlockerEvent.OnToggleUnblockSelection(PACKAGE))
        model.onEvent(AppBlockerEvent.OnUnblockSelectedRequest)
        // Waits both for PACKAGE to leave blockedApps and for loading to end, so the checks below
        // see the finished unblock.
        settle { PACKAGE !in model.uiState.value.blockedApps && !model.uiState.value.isLoading }
        assertFalse(dpm.isApplicationHidden(admin, PACKAGE))
        assertEquals(emptySet<String>(), runBlocking { store.settings.getBlockedAppPackages() })
        // Unblocking also removes the cache row, so getByPackageName returns null.
        assertNull(runBlocking { database.blockedAppCacheDao().getByPackageName(PACKAGE) })
    }

    @Test
    fun anAppAddedByNameThatIsNotInstalledComesOffTheListWithoutAnError() {
        val model = viewModel()
        model.onEvent(AppBlockerEvent.OnAddPackageManually(ABSENT))
        model.onEvent(OnSaveRequest)
        settle { model.uiState.value.showSaved }
        // The message is cleared before the second save so that the wait below sees that save's
        // own outcome.
        model.onEvent(AppBlockerEvent.OnClearMessage)

        model.onEvent(OnAppSelectionChanged(ABSENT, false))
        model.onEvent(OnSaveRequest)
        // Either outcome ends the wait, so an error fails the assertNull below instead of timing
        // out.
        settle { model.uiState.value.showSaved || model.uiState.value.errorMessage != null }
        assertNull(model.uiState.value.errorMessage)
        assertEquals(emptySet<String>(), runBlocking { store.settings.getBlockedAppPackages() })
    }

    @Test
    fun aCriticalSystemPackageIsRefusedWithItsWarning() {
        // The settings package is installed so the model can list it; saving it as blocked must be
        // refused.
        install(SETTINGS)
        val model = viewModel()
        model.onEvent(OnAppSelectionChanged(SETTINGS, true))
        model.onEvent(OnSaveRequest)
        // This save ends with the critical-access warning up and saving finished, not with
        // showSaved.
        settle { model.uiState.value.criticalAccessActive && !model.uiState.value.isSaving }

        // Only SETTINGS is flagged, and it stays visible and out of the stored block list.
        assertEquals(listOf(SETTINGS), model.uiState.value.criticalApps.map { it.packageName })
        assertFalse(dpm.isApplicationHidden(admin, SETTINGS))
        assertEquals(emptySet<String>(), runBlocking { store.settings.getBlockedAppPackages() })
    }

    @Test
    fun uninstallGoesThroughThePackageOperatorWithTheBlockLiftedAndRestoresItWhenItFails() {
        val model = viewModel()
        model.onEvent(OnAppSelectionChanged(PACKAGE, true))
        model.onEvent(OnSaveRequest)
        // PACKAGE is blocked, and so hidden, before the uninstall is requested.
        settle { model.uiState.value.showSaved }
        val app = model.uiState.value.installedApps.first { it.packageName == PACKAGE }

        model.onEvent(AppBlockerEvent.OnRequestUninstall(app))
        model.onEvent(AppBlockerEvent.OnConfirmUninstall)
        val installer = shadowOf(context.packageManager.packageInstaller)
        // Robolectric's PackageInstaller keeps the status receiver of each uninstall request; once
        // it appears, the operator has started the uninstall.
        settle { installer.getLastUninstalledStatusReceiver(PACKAGE) != null }
        // The operator is asked while the app is shown.
        assertFalse(dpm.isApplicationHidden(admin, PACKAGE))
        // Sends STATUS_FAILURE to that receiver, as the installer does when a removal fails.
        installer.getLastUninstalledStatusReceiver(PACKAGE)!!.sendIntent(
            context, 0, Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE), null, null,
        )
        settle { model.uiState.value.toastMessage != null }

        assertTrue(model.uiState.value.toastMessage!!.startsWith("ההסרה נכשלה"))
        // After the failure the app is hidden again and its cache row is kept, so the block is as
        // it was before the uninstall.
        assertTrue(dpm.isApplicationHidden(admin, PACKAGE))
        assertNotNull(runBlocking { database.blockedAppCacheDao().getByPackageName(PACKAGE) })
    }

    @Test
    fun aWrongPasswordLeavesTheScreenLocked() {
        // Setup complete together with a saved password makes the model ask for the password at
        // start.
        store.preferences.saveBoolean("is_setup_complete", true)
        runBlocking { passwordManager.createAndSavePassword("2468") }
        val model = viewModel()
        assertTrue(model.uiState.value.showPasswordPrompt)

        model.onEvent(AppBlockerEvent.OnSubmitPassword("1357"))
        settle { model.uiState.value.passwordError != null }
        assertEquals(context.getString(R.string.dialog_error_wrong_password), model.uiState.value.passwordError)
        assertFalse(model.uiState.value.isUnlocked)
        // No app list is loaded while the screen is locked.
        assertTrue(model.uiState.value.installedApps.isEmpty())
        assertFalse(gate.isPrivileged())
    }

    private fun install(packageName: String) {
        // A bare package whose non-localized label, "Label of " plus its name, is what the cache
        // test reads back as appName.
        shadowOf(context.packageManager).installPackage(
            PackageInfo().apply {
                this.packageName = packageName
                applicationInfo = ApplicationInfo().apply {
                    this.packageName = packageName
                    nonLocalizedLabel = "Label of $packageName"
                }
            },
        )
    }

    /**
     * ABSENT is never installed; SETTINGS is the package name the critical-package test expects to
     * be refused.
     */
    private companion object {
        const val PACKAGE = "com.example.games"
        const val OTHER = "com.example.video"
        const val SETTINGS = "com.android.settings"
        const val ABSENT = "com.example.absent"
    }
}
