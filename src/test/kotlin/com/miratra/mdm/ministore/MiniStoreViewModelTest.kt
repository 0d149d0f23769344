package com.miratra.mdm.ministore

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.os.Looper
import androidx.room.Room
import com.google.gson.Gson
import com.miratra.mdm.R
import com.miratra.mdm.appblocker.BlockedAppEnforcer
import com.miratra.mdm.appblocker.schedule.AppRestrictionCoordinator
import com.miratra.mdm.data.db.AppDatabase
import com.miratra.mdm.data.local.PreferencesManager_Factory
import com.miratra.mdm.data.repository.SettingsRepositoryImpl_Factory
import com.miratra.mdm.ministore.data.IncompatibleUpdateMemory
import com.miratra.mdm.ministore.data.ManagedInstalledApp
import com.miratra.mdm.ministore.data.MiniStoreCatalogClient
import com.miratra.mdm.ministore.data.MiniStorePreferences
import com.miratra.mdm.ministore.data.MiniStoreRepository
import com.miratra.mdm.ministore.data.MiniStoreRestrictedPackages
import com.miratra.mdm.ministore.data.PendingUpdatesIndicator
import com.miratra.mdm.ministore.data.SignatureMismatchMemory
import com.miratra.mdm.ministore.data.UpdateCandidate
import com.miratra.mdm.ministore.domain.MiniStoreAccessGate
import com.miratra.mdm.ministore.install.MiniStorePackageOperator
import com.miratra.mdm.ministore.install.MiniStoreUpdateRunner
import com.miratra.mdm.ministore.inventory.AndroidInstalledPackageInventoryProvider
import com.miratra.mdm.ministore.play.DeviceGoogleAccounts
import com.miratra.mdm.ministore.play.GPlayHttpClient
import com.miratra.mdm.ministore.play.PlayAccountSession
import com.miratra.mdm.ministore.play.PlayCredentialStore
import com.miratra.mdm.ministore.play.PlaySessionAudit
import com.miratra.mdm.ministore.play.PlayUpdateSource
import com.miratra.mdm.ministore.ui.MiniStorePasswordPurpose
import com.miratra.mdm.ministore.ui.MiniStoreViewModel
import com.miratra.mdm.ministore.ui.MiniStoreViewModel_Factory
import com.miratra.mdm.ministore.ui.PendingSensitiveUpdate
import com.miratra.mdm.security.PasswordManager
import com.miratra.mdm.utils.update.AppDistributionReporter
import com.miratra.mdm.utils.update.UpdateManager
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

@RunWith(RobolectricTestRunner::class)
class MiniStoreViewModelTest {

    private val context = RuntimeEnvironment.getApplication()
    private val dpm = context.getSystemService(DevicePolicyManager::class.java)!!
    private val database = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java)
        .allowMainThreadQueries().build()
    private val preferences = PreferencesManager_Factory.newInstance(
        context.getSharedPreferences("secure_guard_prefs", Context.MODE_PRIVATE),
    )
    private val settings = SettingsRepositoryImpl_Factory.newInstance(preferences, database.blockedAppCacheDao())
    private val passwordManager = PasswordManager(settings)
    private val gate = MiniStoreAccessGate()

    @After
    fun close() = database.close()

    /** The view model as the app's component builds it. */
    private fun viewModel(): MiniStoreViewModel {
        val audit = PlaySessionAudit(context)
        val http = GPlayHttpClient()
        val session = PlayAccountSession(context, http, PlayCredentialStore(context, audit), audit)
        val incompatible = IncompatibleUpdateMemory(context)
        val play = PlayUpdateSource(context, http, session, audit, incompatible)
        val storePreferences = MiniStorePreferences(context, preferences)
        val updateManager = UpdateManager(context, preferences, AppDistributionReporter(context, preferences))
        val repository = MiniStoreRepository(
            context, MiniStoreCatalogClient(context, Gson(), storePreferences), play, storePreferences, preferences, dpm,
            AndroidInstalledPackageInventoryProvider(context), database.miniStoreUpdateCheckDao(), updateManager, settings,
            MiniStoreRestrictedPackages(context, settings, preferences), SignatureMismatchMemory(context),
            PendingUpdatesIndicator(context, preferences),
        )
        val operator = MiniStorePackageOperator(
            context, dpm, repository, play, AppRestrictionCoordinator(context, dpm, settings, preferences),
            BlockedAppEnforcer(context, dpm, settings), incompatible,
        )
        val runner = MiniStoreUpdateRunner(context, repository, operator, updateManager)
        return MiniStoreViewModel_Factory.newInstance(
            context, repository, passwordManager, runner, session, gate, DeviceGoogleAccounts(context, dpm),
        )
    }

    /** Runs what the view model's background work posts back to the main thread until [done]. */
    private fun settle(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        } while (!done() && System.currentTimeMillis() < deadline)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theAdminPasswordOpensTheStoreAndAWrongOneIsRefused() {
        preferences.saveBoolean("is_setup_complete", true)
        runBlocking { passwordManager.createAndSavePassword("2468") }
        val model = viewModel()
        assertEquals(MiniStorePasswordPurpose.ENTRY, model.uiState.value.passwordPurpose)

        model.submitPassword("1357")
        settle { !model.uiState.value.isVerifyingPassword }
        assertEquals(context.getString(R.string.dialog_error_wrong_password), model.uiState.value.passwordError)
        assertFalse(model.uiState.value.accessGranted)
        assertFalse(gate.isPrivileged())

        model.submitPassword("2468")
        settle { !model.uiState.value.isVerifyingPassword }
        assertTrue(model.uiState.value.accessGranted)
        assertTrue(gate.isPrivileged())
        assertEquals(null, model.uiState.value.passwordPurpose)
    }

    @Test
    fun anInstallSourceSensitiveAppIsHeldBackWithAWarningInsteadOfQueued() {
        val model = viewModel()
        assertTrue(model.uiState.value.accessGranted)
        val offer = UpdateCandidate("com.payboxapp", "PayBox", 20, "2.0", UpdateCandidate.SOURCE_PLAY)
        model.update(ManagedInstalledApp("com.payboxapp", "PayBox", 10, "1.0", isSystem = false, update = offer))
        settle { model.uiState.value.pendingSensitiveUpdate != null }

        assertEquals(PendingSensitiveUpdate("com.payboxapp", "PayBox"), model.uiState.value.pendingSensitiveUpdate)
        assertTrue(model.updateRunner.state.value.isIdle)
    }
}
