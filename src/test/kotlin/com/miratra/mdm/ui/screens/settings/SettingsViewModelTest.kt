/*
 * Tests SettingsViewModel built by SettingsGraph over a named Room database, with the app as
 * device owner and a known password created before each test. Each test drives the model through
 * events and public calls, waits on uiState with settle, and then checks the effect on the device
 * policy manager, the settings repository or the removal state. The password prompt guards saving,
 * locking, presets and removal, so enterPassword follows each of those steps. model() builds a
 * fresh view model and waits for its load; calling it again stands for reopening the screen.
 */
package com.miratra.mdm.ui.screens.settings

import android.net.Uri
import android.util.Base64
import androidx.room.Room
import com.google.gson.Gson
import com.miratra.mdm.MiraTraApplication
import com.miratra.mdm.R
import com.miratra.mdm.data.db.AppDatabase
import com.miratra.mdm.data.repository.LockExemption
import com.miratra.mdm.features.impl.BlockIncomingCallsFeature
import com.miratra.mdm.features.impl.DnsAdBlockFeature
import com.miratra.mdm.removal.RemovalAction
import com.miratra.mdm.removal.RemovalApiClient_Factory
import com.miratra.mdm.removal.RemovalGraph
import com.miratra.mdm.removal.RemovalPolicyManager
import com.miratra.mdm.removal.RemovalPolicyManager_Factory
import com.miratra.mdm.removal.RemovalPolicyOption
import com.miratra.mdm.removal.RemovalStateStore_Factory
import com.miratra.mdm.security.SelfUninstallGuard
import com.miratra.mdm.settle
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
class SettingsViewModelTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * A named database rather than an in-memory one; it is closed after each test.
     */
    private val database = Room.databaseBuilder(context, AppDatabase::class.java, "app_database")
        .allowMainThreadQueries().build()
    private val graph = SettingsGraph(context, database)
    private val settings = graph.settings

    init {
        shadowOf(graph.dpm).setDeviceOwner(graph.admin)
        // Saving, locking and removal all wait on this password, so it is stored before any model
        // is built.
        runBlocking { graph.passwords.createAndSavePassword("2468") }
    }

    @After
    fun close() = database.close()

    private fun model(
        removal: RemovalPolicyManager = RemovalStateStore_Factory.newInstance(context, Gson()).let { store ->
            RemovalPolicyManager_Factory.newInstance(store, RemovalApiClient_Factory.newInstance(Gson(), store))
        },
    ): SettingsViewModel = graph.viewModel(removal).also { model ->
        settle { !model.uiState.value.isLoading }
    }

    private fun SettingsViewModel.enterPassword(password: String = "2468") {
        onEvent(SettingsEvent.OnPasswordEntered(password))
        // The wait ends when the prompt closes on success or shows an error on a wrong password,
        // so the helper works for both outcomes.
        settle { !uiState.value.isPasswordPromptVisible || uiState.value.passwordError != null }
    }

    @Test
    fun aProtectionSavedBehindThePasswordReachesTheDevice() {
        val model = model()
        // Blocking calls waits for the call-screening role; a refusal leaves the switch off.
        model.onEvent(SettingsEvent.OnToggleFeature(BlockIncomingCallsFeature.id, true))
        // The toggle is not applied yet; the model first asks for the role.
        assertTrue(model.uiState.value.isCallScreeningRoleRequested)
        model.onEvent(SettingsEvent.OnCallScreeningRoleResult(false))
        // A refused role leaves nothing unsaved, so only the camera change below goes into the
        // save.
        assertFalse(model.uiState.value.hasUnsavedChanges)

        model.onEvent(SettingsEvent.OnToggleFeature("block_camera", true))
        model.onEvent(SettingsEvent.OnSaveClick)
        // Save only records the pending action and opens the prompt; nothing reaches the device
        // before the password is entered.
        assertEquals(PendingAction.SAVE_CHANGES, model.uiState.value.pendingAction)

        model.enterPassword()
        // The snackbar marks the end of the save.
        settle { model.uiState.value.snackbarMessage != null }

        // Both the camera policy and the stored state are checked, so the save reached the device
        // and the repository.
        assertTrue(graph.dpm.getCameraDisabled(graph.admin))
        assertTrue(runBlocking { settings.getFeatureState("block_camera") })
        assertFalse(model.uiState.value.hasUnsavedChanges)
    }

    /** DNS ad blocking reaches its site lists through the app's Hilt component. */
    @Test
    @Config(application = MiraTraApplication::class)
    fun aRefusedSaveShowsTheFeaturesOwnReason() {
        // prepare returning null means VPN consent is already given, so the save fails on the
        // feature's own check instead.
        ShadowVpnService.setPrepareResult(null)
        val model = model()
        model.onEvent(SettingsEvent.OnToggleFeature(DnsAdBlockFeature.id, true))
        model.onEvent(SettingsEvent.OnSaveClick)
        model.enterPassword()
        settle { model.uiState.value.snackbarMessage != null }
        // The snackbar carries the feature's reason, no site sources, and the feature stays off.
        assertEquals(context.getString(R.string.site_block_error_no_sources), model.uiState.value.snackbarMessage)
        assertFalse(runBlocking { settings.getFeatureState(DnsAdBlockFeature.id) })
    }

    @Test
    fun anExportImportsBackAndASignedPresetIsRefused() {
        // The flag is true at export and set false afterwards, so finding it true again proves the
        // import came from the file.
        runBlocking { settings.setToggleOnStart(true) }
        val model = model()
        model.exportSettings()
        settle { model.uiState.value.exportedFile != null }
        val export = model.uiState.value.exportedFile!!
        runBlocking { settings.setToggleOnStart(false) }

        // An exported file is unsigned, so the model asks for confirmation and marks it as
        // unsigned.
        model.onPresetSelected(Uri.fromFile(export))
        settle { model.uiState.value.presetConfirmation != null }
        assertTrue(model.uiState.value.presetConfirmation!!.isUnsigned)
        // Confirming opens the password prompt; the preset is applied only after the password.
        model.confirmPreset()
        model.enterPassword()
        settle { model.uiState.value.snackbarMessage != null }
        assertTrue(runBlocking { settings.isToggleOnStart() })

        // Clears the snackbar so the next wait sees only the rejection message.
        model.onEvent(SettingsEvent.OnSnackbarShown)
        // keyId comes from the app's bundled public key, so the signed file names a known key and
        // reaches the signature check.
        val keyId = context.resources.openRawResource(R.raw.miratra_mini_store_public_key)
            .bufferedReader().use { Gson().fromJson(it, Map::class.java)["keyId"] }
        // Wraps the export in a signed envelope whose payload is the export in URL-safe Base64,
        // with a signature field that does not verify.
        val signed = File(context.cacheDir, "signed.json").apply {
            writeText(
                Gson().toJson(
                    mapOf(
                        "schemaVersion" to 1, "algorithm" to "Ed25519", "keyId" to keyId,
                        "payload" to Base64.encodeToString(export.readBytes(), Base64.URL_SAFE or Base64.NO_WRAP),
                        "signature" to Base64.encodeToString(ByteArray(64), Base64.NO_WRAP),
                    ),
                ),
            )
        }
        model.onPresetSelected(Uri.fromFile(signed))
        settle { model.uiState.value.snackbarMessage != null }
        val reason = context.getString(R.string.settings_preset_error_signature_invalid)
        // The rejection message wraps the signature reason, and no confirmation is offered.
        assertEquals(context.getString(R.string.settings_preset_rejected, reason), model.uiState.value.snackbarMessage)
        assertEquals(null, model.uiState.value.presetConfirmation)
    }

    @Test
    fun aLockNeedsThePasswordThenTheHubSavesNoProtectionAndTheExemptAreaStaysOpen() {
        val model = model()
        // Locks every area except KIOSK; the lock waits on the password.
        model.lockSettings(setOf(LockExemption.KIOSK))
        // A password other than the stored one shows an error and leaves settings unlocked.
        model.enterPassword("1357")
        assertNotNull(model.uiState.value.passwordError)
        assertFalse(runBlocking { settings.isSettingsLocked() })

        model.enterPassword()
        assertTrue(runBlocking { settings.isSettingsLocked() })
        // While locked, non-exempt areas such as SCHEDULES are unreachable and KIOSK stays open.
        assertFalse(runBlocking { settings.isAreaReachable(LockExemption.SCHEDULES) })
        assertTrue(runBlocking { settings.isAreaReachable(LockExemption.KIOSK) })

        // A new model reads the lock from storage.
        val reopened = model()
        assertTrue(reopened.uiState.value.isSettingsLocked)
        reopened.onEvent(SettingsEvent.OnToggleFeature("block_camera", true))
        reopened.onEvent(SettingsEvent.OnSaveClick)
        // Under the lock, save opens no prompt and the camera stays enabled, so no protection is
        // saved.
        assertFalse(reopened.uiState.value.isPasswordPromptVisible)
        assertFalse(graph.dpm.getCameraDisabled(graph.admin))
    }

    /** Enforces the uninstall guard under [option] and opens the removal options behind the password. */
    private fun removalOptions(removal: RemovalGraph, option: RemovalPolicyOption): SettingsViewModel {
        runBlocking { removal.manager.configure(option) }
        // enforce must succeed, so uninstall is blocked before removal and the tests can check it
        // is lifted.
        assertTrue(SelfUninstallGuard(context, graph.dpm).enforce())
        return model(removal.manager).apply {
            onEvent(SettingsEvent.OnRemoveProtectionRequest)
            enterPassword()
            settle { uiState.value.removalOptionsDialog.isVisible }
            // The dialog's amount follows the configured option.
            assertEquals(option.amountAgorot, uiState.value.removalOptionsDialog.amountAgorot)
        }
    }

    /**
     * True while the app's own package is blocked from uninstall.
     */
    private fun uninstallBlocked() = graph.dpm.isUninstallBlocked(graph.admin, context.packageName)

    @Test
    fun freeRemovalReleasesTheGuardAndMarksTheUninstallPending() = RemovalGraph(context).use { removal ->
        val model = removalOptions(removal, RemovalPolicyOption.FREE)
        // Free removal lifts the block and records a pending uninstall; the wait is on that
        // record.
        model.removeFree()
        settle { removal.stateStore.hasPendingUninstall() }
        assertFalse(uninstallBlocked())
        assertTrue(removal.stateStore.hasPendingUninstall())
    }

    @Test
    fun paidRemovalRemovesOnlyOnceThePaymentIsMade() = RemovalGraph(context).use { removal ->
        val model = removalOptions(removal, RemovalPolicyOption.PAID_50)
        model.startPaidRemoval(RemovalAction.REMOVE)
        // Starting a paid removal opens a payment session with the server.
        settle { model.uiState.value.removalPaymentDialog.paymentSession != null }

        model.verifyRemovalPayment()
        // Verifying before payment yields the still-pending error and leaves the block and the
        // pending flag unchanged.
        settle { model.uiState.value.removalPaymentDialog.errorMessage != null }
        assertEquals(context.getString(R.string.removal_payment_still_pending), model.uiState.value.removalPaymentDialog.errorMessage)
        assertTrue(uninstallBlocked())
        assertFalse(removal.stateStore.hasPendingUninstall())

        // The server marks the dialog's request as paid, so the second verification completes the
        // removal.
        removal.server.markPaid(model.uiState.value.removalPaymentDialog.requestId)
        model.verifyRemovalPayment()
        settle { removal.stateStore.hasPendingUninstall() }
        assertFalse(uninstallBlocked())
    }
}
