/*
 * Robolectric tests of MiniStoreViewModel, built through its generated factory from a StoreGraph
 * over an in-memory database. The model shares one password manager and one MiniStoreAccessGate
 * with the test, so the test can check the gate the model opens. The tests cover password entry,
 * the Play sign-in banner shown when a stored account's token is refused, holding back an update
 * for an install-source-sensitive app, and refusing to queue an update for a blacklisted app.
 * Asynchronous state is awaited with settle, and close shuts the database after each test.
 */
package com.miratra.mdm.ministore

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.room.Room
import com.miratra.mdm.R
import com.miratra.mdm.data.db.AppDatabase
import com.miratra.mdm.ministore.data.ManagedInstalledApp
import com.miratra.mdm.ministore.data.PlaySourceState
import com.miratra.mdm.ministore.data.UpdateCandidate
import com.miratra.mdm.ministore.domain.MiniStoreAccessGate
import com.miratra.mdm.ministore.install.UpdateJob
import com.miratra.mdm.ministore.play.DeviceGoogleAccounts
import com.miratra.mdm.ministore.play.PlayAccountSession
import com.miratra.mdm.ministore.play.PlayUpdateSource
import com.miratra.mdm.ministore.ui.MiniStorePasswordPurpose
import com.miratra.mdm.ministore.ui.MiniStoreScreen
import com.miratra.mdm.ministore.ui.MiniStoreViewModel
import com.miratra.mdm.ministore.ui.MiniStoreViewModel_Factory
import com.miratra.mdm.ministore.ui.PendingSensitiveUpdate
import com.miratra.mdm.security.PasswordManager
import com.miratra.mdm.settle
import com.miratra.mdm.standin.PlayStandIn
import com.miratra.mdm.ui.composedNodes
import com.miratra.mdm.ui.runQueuedComposeWork
import com.miratra.mdm.ui.text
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

@RunWith(RobolectricTestRunner::class)
class MiniStoreViewModelTest {

    private val context = RuntimeEnvironment.getApplication()
    private val database = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java)
        .allowMainThreadQueries().build()
    /**
     * Supplies the repository, update runner, Play session, settings, preferences and device
     * policy manager, all over this database.
     */
    private val store = StoreGraph(context, database)
    private val preferences = store.preferences
    private val passwordManager = PasswordManager(store.settings)
    /**
     * One gate shared with the view model, so a test can read the privilege the model grants.
     */
    private val gate = MiniStoreAccessGate()

    @After
    fun close() = database.close()

    /** The view model as the app's component builds it. */
    private fun viewModel(): MiniStoreViewModel = MiniStoreViewModel_Factory.newInstance(
        context, store.repository, passwordManager, store.runner, store.session, gate, DeviceGoogleAccounts(context, store.dpm),
    )

    @Test
    fun theAdminPasswordOpensTheStoreAndAWrongOneIsRefused() {
        // With setup marked complete and a password saved, the model opens on the entry password
        // prompt.
        preferences.saveBoolean("is_setup_complete", true)
        runBlocking { passwordManager.createAndSavePassword("2468") }
        val model = viewModel()
        assertEquals(MiniStorePasswordPurpose.ENTRY, model.uiState.value.passwordPurpose)

        // Wrong password: the error text is shown, access is withheld and the gate stays
        // unprivileged.
        model.submitPassword("1357")
        settle { !model.uiState.value.isVerifyingPassword }
        assertEquals(context.getString(R.string.dialog_error_wrong_password), model.uiState.value.passwordError)
        assertFalse(model.uiState.value.accessGranted)
        assertFalse(gate.isPrivileged())

        // Right password: access is granted, the gate becomes privileged and the prompt clears.
        model.submitPassword("2468")
        settle { !model.uiState.value.isVerifyingPassword }
        assertTrue(model.uiState.value.accessGranted)
        assertTrue(gate.isPrivileged())
        assertEquals(null, model.uiState.value.passwordPurpose)
    }

    @Test
    fun aSignedInUserWhosePlayTokenIsRefusedSeesTheSignInBanner() {
        // Installs one package before the model loads.
        shadowOf(context.packageManager).installPackage(
            PackageInfo().apply {
                packageName = "com.example.notes"
                applicationInfo = ApplicationInfo().apply { packageName = "com.example.notes" }
            },
        )
        // The first PlayStandIn serves only sign-in: its URL is stored as the dispenser, the
        // account signs in, and use closes the instance.
        PlayStandIn().use { dispenser ->
            dispenser.trustClient()
            preferences.saveString(PlayAccountSession.KEY_DISPENSER_URL, dispenser.dispenserUrl())
            runBlocking { store.session.signIn("user@example.com") }
        }
        // A Play that never handed this token refuses it, and the closed dispenser renews none.
        PlayStandIn().use { play ->
            play.trustClient()
            // Only the Play base URL points at the second instance; the dispenser URL still names
            // the closed first one.
            preferences.saveString(PlayUpdateSource.KEY_BASE_URL, play.playBaseUrl())
            val model = viewModel()
            // playState starts null. A FAILED state with the account kept is the state that should
            // show the banner.
            settle { model.uiState.value.playState != null }
            assertEquals(PlaySourceState.FAILED to "user@example.com", model.uiState.value.playState to model.uiState.value.playAccount)

            val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            // Composes the screen with this model and waits until a node shows the banner title.
            activity.setContent { MiniStoreScreen(onBack = {}, onNavigateToPlayLogin = {}, onManageHiddenApps = {}, viewModel = model) }
            val banner = context.getString(R.string.mini_store_play_banner_title)
            settle { composedNodes(activity.window.decorView).any { it.text() == banner } }
            assertTrue(composedNodes(activity.window.decorView).any { it.text() == banner })
            // Compose work is flushed while the second instance is still open.
            runQueuedComposeWork()
        }
    }

    @Test
    fun anInstallSourceSensitiveAppIsHeldBackWithAWarningInsteadOfQueued() {
        val model = viewModel()
        // In this test, access is granted from the start without a password step.
        assertTrue(model.uiState.value.accessGranted)
        val offer = UpdateCandidate("com.payboxapp", "PayBox", 20, "2.0", UpdateCandidate.SOURCE_PLAY)
        // Installed version 10 with a Play offer of version 20; the model must hold it as a
        // pending sensitive update and leave the runner idle.
        model.update(ManagedInstalledApp("com.payboxapp", "PayBox", 10, "1.0", isSystem = false, update = offer))
        settle { model.uiState.value.pendingSensitiveUpdate != null }

        assertEquals(PendingSensitiveUpdate("com.payboxapp", "PayBox"), model.uiState.value.pendingSensitiveUpdate)
        assertTrue(model.updateRunner.state.value.isIdle)
    }

    @Test
    fun anAppHiddenFromUpdatesIsNotQueued() {
        val model = viewModel()
        // Blacklisting is awaited first; then a job submitted straight to the update runner must
        // be refused with false.
        model.setBlacklisted("com.example.notes", true)
        settle { "com.example.notes" in model.uiState.value.blacklist }

        val offer = UpdateCandidate("com.example.notes", "Notes", 2, "2", UpdateCandidate.SOURCE_PLAY)
        assertFalse(model.updateRunner.submit(UpdateJob.Managed("com.example.notes", "Notes", offer)))
    }
}
