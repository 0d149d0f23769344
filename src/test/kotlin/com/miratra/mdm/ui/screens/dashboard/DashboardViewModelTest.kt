/*
 * Builds the dashboard view model with the collaborators the app's component gives it, over an
 * in-memory database and a StoreGraph, and records each purpose it emits on passwordAccepted. The
 * tests check four things: a switched-on protection is listed and settings open only after the
 * right password; the right password moves a kiosk-only device to full management; accepted terms
 * are not asked again by a new model; and an update found on the feed goes through download to a
 * committed install that the installer then confirms.
 */
package com.miratra.mdm.ui.screens.dashboard

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.content.pm.Signature
import androidx.room.Room
import com.miratra.mdm.NoIncrementalStorage
import com.miratra.mdm.R
import com.miratra.mdm.ReadFileDataSource
import com.miratra.mdm.TestApks
import com.miratra.mdm.appblocker.schedule.AppRestrictionCoordinator
import com.miratra.mdm.data.db.AppDatabase
import com.miratra.mdm.features.registry.FeatureRegistry
import com.miratra.mdm.features.registry.ProtectionStateReconciler
import com.miratra.mdm.kiosk.manager.KioskAssistantBlocker
import com.miratra.mdm.kiosk.manager.KioskLockManager
import com.miratra.mdm.ministore.HeldInstallerSession
import com.miratra.mdm.ministore.StoreGraph
import com.miratra.mdm.ministore.data.PendingUpdatesIndicator
import com.miratra.mdm.ministore.domain.MiniStoreAccessGate
import com.miratra.mdm.security.PasswordManager
import com.miratra.mdm.security.SelfUninstallGuard
import com.miratra.mdm.settle
import com.miratra.mdm.standin.UpdateFeedStandIn
import com.miratra.mdm.utils.SecureUpdateHelper_Factory
import com.miratra.mdm.utils.update.AppDistributionReporter
import com.miratra.mdm.utils.update.DownloadProgress
import com.miratra.mdm.utils.update.ManualPackageInstaller_Factory
import com.miratra.mdm.utils.update.UpdateManager
import java.nio.file.Files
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HeldInstallerSession::class, ReadFileDataSource::class, NoIncrementalStorage::class])
class DashboardViewModelTest {

    private val context = RuntimeEnvironment.getApplication()
    private val database = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java)
        .allowMainThreadQueries().build()
    private val store = StoreGraph(context, database)
    private val settings = store.settings
    private val passwordManager = PasswordManager(settings)
    private val gate = MiniStoreAccessGate()
    /**
     * Holds every PasswordPurpose a view model emits on passwordAccepted. Because the collector is
     * Unconfined, entries are appended on whichever thread emits, and the test thread reads them.
     */
    private val accepted = CopyOnWriteArrayList<PasswordPurpose>()
    /**
     * Runs the passwordAccepted collections of every view model built in a test; close() cancels
     * them before the database closes.
     */
    private val collector = CoroutineScope(Dispatchers.Unconfined)

    @After
    fun close() {
        collector.cancel()
        database.close()
    }

    /** The view model as the app's component builds it. */
    private fun viewModel(): DashboardViewModel {
        // One coordinator is shared by the reconciler, the assistant blocker and the view model
        // itself.
        val restrictions = AppRestrictionCoordinator(context, store.dpm, settings, store.preferences)
        // Each model built starts its own collection into accepted, so a test that builds two
        // models gathers emissions from both.
        return DashboardViewModel_Factory.newInstance(
            context, passwordManager, ManualPackageInstaller_Factory.newInstance(context, SecureUpdateHelper_Factory.newInstance(context)),
            UpdateManager(context, store.preferences, AppDistributionReporter(context, store.preferences)),
            settings, SelfUninstallGuard(context, store.dpm), gate, ProtectionStateReconciler(context, store.dpm, settings, restrictions),
            store.runner, KioskLockManager(context, store.dpm, settings, KioskAssistantBlocker(context, settings, restrictions)),
            restrictions, store.preferences, PendingUpdatesIndicator(context, store.preferences),
        ).also { model -> collector.launch { model.passwordAccepted.collect { accepted += it } } }
    }

    @Test
    fun theDashboardListsAnActiveProtectionAndOpensSettingsOnlyAfterTheRightPassword() {
        // Whichever feature comes first is switched on; the test only compares against it.
        val feature = FeatureRegistry.supportedFeatures.first()
        // Setup is marked complete and the password is saved before the view model is built, so
        // its first load sees both.
        store.preferences.saveBoolean("is_setup_complete", true)
        runBlocking {
            settings.setFeatureState(feature.id, true)
            passwordManager.createAndSavePassword("2468")
        }
        val model = viewModel()
        settle { !model.uiState.value.isLoading }
        // Filtering on isActive leaves exactly the switched-on feature.
        assertEquals(listOf(feature), model.uiState.value.activeFeatures.filter { it.isActive }.map { it.feature })

        model.onEvent(DashboardEvent.OnSettingsClick)
        settle { model.uiState.value.isPasswordPromptVisible }
        // 1357 is not the saved 2468, so an error is shown, nothing is emitted and the gate stays
        // unprivileged.
        model.onEvent(DashboardEvent.OnPasswordSubmit("1357"))
        settle { model.uiState.value.passwordError != null }
        assertEquals(context.getString(R.string.dialog_error_wrong_password), model.uiState.value.passwordError)
        assertTrue(accepted.isEmpty())
        assertFalse(gate.isPrivileged())

        // The right password emits SETTINGS once, closes the prompt and makes the gate privileged.
        model.onEvent(DashboardEvent.OnPasswordSubmit("2468"))
        settle { accepted.isNotEmpty() }
        assertEquals(listOf(PasswordPurpose.SETTINGS), accepted)
        assertFalse(model.uiState.value.isPasswordPromptVisible)
        assertTrue(gate.isPrivileged())
    }

    @Test
    fun theRightPasswordSwitchesAKioskOnlyDeviceToFullManagement() {
        store.preferences.saveBoolean("is_setup_complete", true)
        runBlocking {
            settings.setKioskOnlyMode(true)
            passwordManager.createAndSavePassword("2468")
        }
        val model = viewModel()
        settle { model.uiState.value.isKioskOnly }
        // The switch needs a click and then a confirmation before the password prompt appears.
        model.onEvent(DashboardEvent.OnSwitchToMdmClick)
        model.onEvent(DashboardEvent.OnConfirmSwitchToMdm)
        settle { model.uiState.value.isPasswordPromptVisible }
        model.onEvent(DashboardEvent.OnPasswordSubmit("2468"))
        settle { accepted.isNotEmpty() }
        assertEquals(listOf(PasswordPurpose.SWITCH_TO_MDM), accepted)
        // Accepting the password for SWITCH_TO_MDM turns kiosk-only mode off in settings.
        assertFalse(runBlocking { settings.isKioskOnlyMode() })
    }

    @Test
    fun acceptedTermsAreNotAskedAgain() {
        val model = viewModel()
        settle { model.uiState.value.isTermsNoticePending }
        // Terms accepted without don't-show-again still count as accepted for later models.
        model.onEvent(DashboardEvent.OnAcceptTerms(dontShowAgain = false))
        // A second model over the same store.
        val next = viewModel()
        settle { !next.uiState.value.isLoading }
        assertFalse(next.uiState.value.isTermsNoticePending)
    }

    @Test
    fun anUpdateCheckAgainstTheFeedOffersTheNewerVersionWhoseDownloadReachesTheInstall() {
        val work = Files.createTempDirectory("self-update")
        val keys = work.resolve("keys.p12").toFile()
        // The APK is built for this package at version 64 and signed with the keys in keys.p12.
        // The installed copy is version 63 with that key's certificate, so 64 is newer and the
        // signers match.
        val apk = TestApks.signed(work.toFile(), context.packageName, 64, keys)
        installSelf(versionCode = 63, signer = TestApks.certificate(keys))
        // use closes the feed when the block ends, even if an assertion fails.
        UpdateFeedStandIn().use { feed ->
            feed.trustClient()
            feed.publish(64, "0.11.16", apk.toPath())
            // Points UpdateManager's version check at the feed, which publishes 64 as 0.11.16.
            store.preferences.saveString(UpdateManager.KEY_VERSION_URL, feed.versionUrl())
            val model = viewModel()
            model.onEvent(DashboardEvent.OnCheckForUpdates)
            settle { model.uiState.value.updateDialogState == UpdateDialogState.SHOW_INFO }
            assertEquals("0.11.16", model.uiState.value.availableUpdateInfo?.versionName)

            model.onEvent(DashboardEvent.OnStartUpdateDownload)
            // The state is DOWNLOADING straight after the event, before the download has run.
            assertEquals(UpdateDialogState.DOWNLOADING, model.uiState.value.updateDialogState)
            // Downloaded and verified, the APK is committed to the installer, which answers as the platform does.
            settle { HeldInstallerSession.committed.isNotEmpty() }
            assertEquals(DownloadProgress.Installing, model.uiState.value.downloadProgress)
            // Once the APK is with the installer, the update can no longer be cancelled.
            assertFalse(model.uiState.value.isSelfUpdateCancellable)
            // Sends the committed session's status target an intent carrying STATUS_SUCCESS, as
            // the package installer would.
            HeldInstallerSession.committed.single().sendIntent(
                context, 0, Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS), null, null,
            )
            settle { model.uiState.value.updateDialogState == UpdateDialogState.HIDDEN }
            assertEquals(UpdateDialogState.HIDDEN, model.uiState.value.updateDialogState)
        }
    }

    /** This app as installed at [versionCode], signed by [signer]. */
    private fun installSelf(versionCode: Long, signer: ByteArray) {
        // PackageInfo.signatures is deprecated on newer APIs, but it is the field this install
        // sets.
        @Suppress("DEPRECATION")
        shadowOf(context.packageManager).installPackage(
            PackageInfo().apply {
                packageName = context.packageName
                longVersionCode = versionCode
                signatures = arrayOf(Signature(signer))
                applicationInfo = ApplicationInfo().apply { packageName = context.packageName }
            },
        )
    }
}
