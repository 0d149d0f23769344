/*
 * Drives ProvisioningViewModel against an AdbdStandIn that accepts PAIRING_CODE, with an in-memory
 * Room database and Robolectric shadows for mDNS discovery, accounts, packages and the clipboard.
 * Each test builds the model through its generated factory and triggers an activation path: the
 * classic ADB port, or pairing plus connect over wireless debugging. It then waits until no
 * operation is in progress and checks the wizard stage and whether the shadow DevicePolicyManager
 * reports the app as device owner. Further tests cover the account gate, including restoring after
 * an interrupted run, and the Compose screen's check-again button.
 */
package com.miratra.mdm.provisioning

import android.Manifest
import android.accounts.Account
import android.accounts.AccountManager
import android.accounts.AuthenticatorDescription
import android.app.admin.DevicePolicyManager
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.SavedStateHandle
import androidx.room.Room
import com.miratra.mdm.MiraTraDeviceAdminReceiver
import com.miratra.mdm.R
import com.miratra.mdm.data.db.AppDatabase
import com.miratra.mdm.data.local.PreferencesManager_Factory
import com.miratra.mdm.data.repository.SettingsRepositoryImpl_Factory
import com.miratra.mdm.provisioning.adb.AccountGateRecoveryStore
import com.miratra.mdm.provisioning.adb.AdbPairingClient
import com.miratra.mdm.provisioning.adb.ClassicAdbChannelOpener
import com.miratra.mdm.provisioning.adb.LocalAdbClient
import com.miratra.mdm.routes.data.RouteRepository
import com.miratra.mdm.settle
import com.miratra.mdm.provisioning.adb.AccountGateTransport
import com.miratra.mdm.standin.AdbdStandIn
import com.miratra.mdm.ui.click
import com.miratra.mdm.ui.composedNodes
import com.miratra.mdm.ui.runQueuedComposeWork
import com.miratra.mdm.ui.screens.provisioning.MultimediaWizardError
import com.miratra.mdm.ui.screens.provisioning.MultimediaWizardStage
import com.miratra.mdm.ui.screens.provisioning.ProvisioningScreen
import com.miratra.mdm.ui.screens.provisioning.ProvisioningViewModel
import com.miratra.mdm.ui.screens.provisioning.ProvisioningViewModel_Factory
import java.net.InetAddress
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
class ProvisioningViewModelTest {

    private val context = RuntimeEnvironment.getApplication()
    private val database = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()
    private val adbd = AdbdStandIn(context, PAIRING_CODE)
    private val dpm = context.getSystemService(DevicePolicyManager::class.java)

    @After
    fun close() {
        runQueuedComposeWork()
        adbd.close()
        database.close()
    }

    /** The view model as the app's component builds it. */
    private fun viewModel(): ProvisioningViewModel {
        // One adb client, one locator and one recovery store are each handed to several
        // collaborators, so the probe, the activator and the model share one connection and one
        // recovery record.
        val adb = LocalAdbClient(context)
        val locator = WirelessDebugLocator(context)
        val gate = AccountGateRecoveryStore(context)
        // Uses the same preferences file name as the other test graphs; settings and routes read
        // from it.
        val preferences = PreferencesManager_Factory.newInstance(context.getSharedPreferences("secure_guard_prefs", Context.MODE_PRIVATE))
        return ProvisioningViewModel_Factory.newInstance(
            context, LocalProvisioningProbe(context, adb, locator), SettingsScreenLocator(context),
            MultimediaDeviceOwnerActivator(context, adb, gate), locator, AdbPairingClient(context), gate,
            ClassicAdbChannelOpener(context), adb, SettingsRepositoryImpl_Factory.newInstance(preferences, database.blockedAppCacheDao()),
            RouteRepository(preferences), SavedStateHandle(),
        )
    }

    private fun ProvisioningViewModel.settledStage(): MultimediaWizardStage {
        // Only the in-progress flag is awaited. The stage read afterwards may be SUCCESS, ERROR or
        // whatever stage the operation left.
        settle { !uiState.value.multimediaOperationInProgress }
        return uiState.value.multimediaStage
    }

    /** Plays wireless debugging's mDNS announcement of [service] on the stand-in's [port]. */
    private fun announce(service: WirelessDebugService, port: Int) {
        val nsd = shadowOf(context.getSystemService(NsdManager::class.java))
        // Discovery for this type must already be running, or there would be no listener to call
        // and the !! below would throw.
        settle { !nsd.getDiscoveryListeners(service.serviceType).isNullOrEmpty() }
        val found = NsdServiceInfo().apply { serviceName = "adb-stand-in"; serviceType = service.serviceType }
        nsd.getDiscoveryListeners(service.serviceType)!!.forEach { it.onServiceFound(found) }
        val resolved = NsdServiceInfo().apply {
            serviceName = found.serviceName
            serviceType = found.serviceType
            host = InetAddress.getLoopbackAddress()
            this.port = port
        }
        nsd.getResolveListeners(found)!!.forEach { it.onServiceResolved(resolved) }
    }

    /**
     * The package gets an ApplicationInfo so that its enabled setting can be read and changed
     * later.
     */
    private fun installPackage(name: String) = shadowOf(context.packageManager).installPackage(
        PackageInfo().apply { packageName = name; applicationInfo = ApplicationInfo().apply { packageName = name } },
    )

    @Test
    fun activationOverTheClassicChannelMakesTheAppDeviceOwner() {
        val model = viewModel()
        model.activateOverClassicChannel(adbd.classicPort())
        assertEquals(MultimediaWizardStage.SUCCESS, model.settledStage())
        assertTrue(dpm.isDeviceOwnerApp(context.packageName))
        // The grant the activation asks for, which the manifest requests.
        assertEquals(PackageManager.PERMISSION_GRANTED, context.checkSelfPermission(Manifest.permission.WRITE_SECURE_SETTINGS))
    }

    @Test
    fun aWrongPairingCodeIsRefusedAndTheRightOneActivatesOverWirelessDebugging() {
        val model = viewModel()
        model.onStartPairing()
        // The announcement comes after onStartPairing, because announce waits for the discovery
        // that pairing starts.
        announce(WirelessDebugService.PAIRING, adbd.pairingPort())
        // Any code other than PAIRING_CODE fails, and the wizard reports PAIRING_CODE_WRONG rather
        // than a generic error.
        model.onPairingCodeChange("111111")
        model.onSubmitPairingCode()
        assertEquals(MultimediaWizardStage.ERROR, model.settledStage())
        assertEquals(MultimediaWizardError.PAIRING_CODE_WRONG, model.uiState.value.multimediaError)

        // The same model starts pairing over after the error. The connect service is announced
        // only after the right code is submitted.
        model.onStartPairing()
        model.onPairingCodeChange(PAIRING_CODE)
        model.onSubmitPairingCode()
        announce(WirelessDebugService.CONNECT, adbd.connectPort())
        assertEquals(MultimediaWizardStage.SUCCESS, model.settledStage())
        assertTrue(dpm.isDeviceOwnerApp(context.packageName))
    }

    @Test
    fun copyPutsTheDeviceOwnerCommandOnTheClipboard() {
        viewModel().onCopyAdbCommand()
        val clip = context.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()
        assertTrue(clip, clip.contains("dpm set-device-owner com.miratra.mdm/.MiraTraDeviceAdminReceiver"))
    }

    @Test
    fun theAccountGateDisablesTheAccountHolderForDpmAndEnablesItAgain() {
        installPackage(HOLDER)
        // An account whose authenticator belongs to HOLDER makes HOLDER the package the gate has
        // to disable so that dpm accepts the device owner.
        shadowOf(AccountManager.get(context)).apply {
            addAuthenticator(AuthenticatorDescription("com.example.mail.account", HOLDER, 0, 0, 0, 0))
            addAccount(Account("user@example.com", "com.example.mail.account"))
        }
        val model = viewModel()
        model.activateOverClassicChannel(adbd.classicPort())
        assertEquals(MultimediaWizardStage.SUCCESS, model.settledStage())
        assertTrue(dpm.isDeviceOwnerApp(context.packageName))
        // After success HOLDER is enabled again, so the gate undid its own disabling.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, context.packageManager.getApplicationEnabledSetting(HOLDER))
    }

    @Test
    fun theAccountGateRestoresAfterACrashThePackagesItLeftDisabled() {
        installPackage(HOLDER)
        // Reproduces what an interrupted gate leaves behind: the holder disabled, and the recovery
        // store marked incomplete for the classic channel with that package listed.
        context.packageManager.setApplicationEnabledSetting(HOLDER, PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0)
        AccountGateRecoveryStore(context).markIncomplete(AccountGateTransport.CLASSIC_ADB, adbd.classicPort(), listOf(HOLDER))
        val model = viewModel()
        // The pending flag is read from the store when the model is built, before any call.
        assertTrue(model.uiState.value.accountGateRecoveryPending)
        model.onRestoreAccounts()
        // Called only to wait for the restore to finish; its stage is not checked.
        model.settledStage()
        assertFalse(model.uiState.value.accountGateRecoveryPending)
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, context.packageManager.getApplicationEnabledSetting(HOLDER))
    }

    @Test
    fun checkAgainCompletesOnceTheAppIsDeviceOwner() {
        val model = viewModel()
        var completed = 0
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // The first callback counts completions; the other callbacks do nothing in this test.
        activity.setContent { ProvisioningScreen({ completed++ }, {}, {}, {}, model) }
        val checkAgain = context.getString(R.string.provisioning_button_check_again)
        composedNodes(activity.window.decorView).click(checkAgain)
        // While the shadow reports no device owner, check-again does not complete.
        assertEquals(0, completed)
        shadowOf(dpm).setDeviceOwner(MiraTraDeviceAdminReceiver.getComponentName(context))
        // Nodes are collected again after the owner changes, so the click reaches the current
        // composition.
        composedNodes(activity.window.decorView).click(checkAgain)
        assertEquals(1, completed)
    }

    private companion object {
        const val PAIRING_CODE = "482913"
        const val HOLDER = "com.example.mail"
    }
}
