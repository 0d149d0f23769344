/*
 * Tests that a hostname saved on the Secure DNS screen becomes the device's Private DNS. The
 * shadow DevicePolicyManager turns the Private DNS calls into global setting writes, so the result
 * is read back from Settings.Global. SecureDnsViewModel gets the repository, settings and policy
 * manager directly, while the test application's component is replaced so SecureDnsFeature's entry
 * point resolves the same repository. The test composes SecureDnsScreen, saves an untidy hostname,
 * enables the switch, and then checks the stored settings and that the on label is shown.
 */
package com.miratra.mdm.ui.screens.securedns

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.room.Room
import com.miratra.mdm.MiraTraDeviceAdminReceiver
import com.miratra.mdm.R
import com.miratra.mdm.data.db.AppDatabase
import com.miratra.mdm.data.local.PreferencesManager_Factory
import com.miratra.mdm.data.repository.SettingsRepositoryImpl_Factory
import com.miratra.mdm.dns.SecureDnsRepository
import com.miratra.mdm.features.impl.SecureDnsFeature
import com.miratra.mdm.ministore.StoreTestApplication
import com.miratra.mdm.settle
import com.miratra.mdm.ui.composedNodes
import com.miratra.mdm.ui.runQueuedComposeWork
import com.miratra.mdm.ui.text
import com.miratra.mdm.ui.theme.MiraTraTheme
import dagger.hilt.internal.GeneratedComponent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDevicePolicyManager

/**
 * Robolectric's DevicePolicyManager keeps no Private DNS; this one keeps it where the platform does, in the
 * global settings `private_dns_mode` and `private_dns_specifier`.
 */
@Implements(DevicePolicyManager::class)
class PrivateDnsShadowDevicePolicyManager : ShadowDevicePolicyManager() {
    /**
     * Read on each use, so the writes go to the current test application's resolver.
     */
    private val resolver get() = RuntimeEnvironment.getApplication().contentResolver

    @Implementation
    fun setGlobalPrivateDnsModeSpecifiedHost(admin: ComponentName, privateDnsHost: String): Int {
        // Only this exact mode value makes getGlobalPrivateDnsMode report hostname mode; any other
        // value reads as unknown.
        Settings.Global.putString(resolver, "private_dns_mode", "hostname")
        Settings.Global.putString(resolver, "private_dns_specifier", privateDnsHost)
        return DevicePolicyManager.PRIVATE_DNS_SET_NO_ERROR
    }

    @Implementation
    fun getGlobalPrivateDnsMode(admin: ComponentName): Int =
        if (Settings.Global.getString(resolver, "private_dns_mode") == "hostname") DevicePolicyManager.PRIVATE_DNS_MODE_PROVIDER_HOSTNAME
        else DevicePolicyManager.PRIVATE_DNS_MODE_UNKNOWN

    @Implementation
    fun getGlobalPrivateDnsHost(admin: ComponentName): String? = Settings.Global.getString(resolver, "private_dns_specifier")
}

@RunWith(RobolectricTestRunner::class)
@Config(application = StoreTestApplication::class, shadows = [PrivateDnsShadowDevicePolicyManager::class])
class SecureDnsTest {

    private val context = RuntimeEnvironment.getApplication() as StoreTestApplication
    private val dpm = context.getSystemService(DevicePolicyManager::class.java)!!
    /**
     * In memory with main-thread queries allowed, so each test starts empty and Room calls from
     * the test thread do not throw.
     */
    private val database = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()
    private val preferences = PreferencesManager_Factory.newInstance(
        context.getSharedPreferences("secure_guard_prefs", Context.MODE_PRIVATE),
    )
    private val settings = SettingsRepositoryImpl_Factory.newInstance(preferences, database.blockedAppCacheDao())
    private val repository = SecureDnsRepository(preferences)

    init {
        shadowOf(dpm).setDeviceOwner(MiraTraDeviceAdminReceiver.getComponentName(context))
        // The object implements GeneratedComponent so it can serve as the application's component,
        // and it supplies only SecureDnsFeature's dependencies, with the repository the view model
        // also uses.
        context.component = object : GeneratedComponent, SecureDnsFeature.Dependencies {
            override fun secureDnsRepository() = repository
        }
    }

    @After
    fun close() {
        // Queued Compose work is run before the database is closed.
        runQueuedComposeWork()
        database.close()
    }

    @Test
    fun aSavedHostIsSetAsTheDevicesPrivateDns() {
        val model = SecureDnsViewModel_Factory.newInstance(context, repository, settings, dpm)
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { MiraTraTheme { SecureDnsScreen({}, model) } }
        // Waits for the initial load, so the edits below act on loaded state.
        settle { !model.uiState.value.loading }

        // The input has spaces, capitals and a trailing dot; the asserted specifier shows the
        // saved host is trimmed, lower-cased and stripped of the dot.
        model.setHostnameInput(" DNS.Example.org. ")
        model.saveHostname()
        settle { model.uiState.value.storedHostname != null }
        // Enabling follows the stored hostname, so a host exists when Private DNS is switched on.
        model.setEnabled(true)
        settle { model.uiState.value.enabled }

        assertEquals("hostname", Settings.Global.getString(context.contentResolver, "private_dns_mode"))
        assertEquals("dns.example.org", Settings.Global.getString(context.contentResolver, "private_dns_specifier"))
        val on = context.getString(R.string.secure_dns_switch_on)
        val shown = { composedNodes(activity.window.decorView).map { it.text() } }
        // The label can appear after the state changes, so the test waits for it before asserting.
        settle { on in shown() }
        assertTrue(on in shown())
    }
}
