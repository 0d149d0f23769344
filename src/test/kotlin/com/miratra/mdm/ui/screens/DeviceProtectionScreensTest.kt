/*
 * Builds the device-health and FRP-settings view models by hand over an in-memory Room database
 * and the app's preferences, with this app's admin set as device owner in Robolectric's policy
 * manager. The application component is swapped for one that serves only the settings repository,
 * so FRP code reached through its entry point shares the test's settings. The first test checks
 * that a switched-on protection counts as active only when the policy manager has it. The second
 * drives the FRP screen's events from typing an ID through to saving it.
 */
package com.miratra.mdm.ui.screens

import android.app.admin.DevicePolicyManager
import android.app.admin.FactoryResetProtectionPolicy
import android.content.ComponentName
import android.content.Context
import android.net.ConnectivityManager
import androidx.room.Room
import com.miratra.mdm.MiraTraDeviceAdminReceiver
import com.miratra.mdm.data.db.AppDatabase
import com.miratra.mdm.data.local.PreferencesManager_Factory
import com.miratra.mdm.data.repository.SettingsRepositoryImpl_Factory
import com.miratra.mdm.features.impl.FrpProtectionFeature
import com.miratra.mdm.ministore.StoreTestApplication
import com.miratra.mdm.ministore.play.DeviceGoogleAccounts
import com.miratra.mdm.settle
import com.miratra.mdm.ui.screens.devicehealth.DeviceHealthStatus
import com.miratra.mdm.ui.screens.devicehealth.DeviceHealthViewModel_Factory
import com.miratra.mdm.ui.screens.frpsettings.FrpSettingsEvent
import com.miratra.mdm.ui.screens.frpsettings.FrpSettingsViewModel_Factory
import com.miratra.mdm.ui.screens.frpsettings.GoogleAccountIdResolver
import dagger.hilt.internal.GeneratedComponent
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDevicePolicyManager

/** Robolectric's policy manager drops the FRP policy; this one keeps it as the device's does. */
@Implements(DevicePolicyManager::class)
class ShadowFrpPolicyManager : ShadowDevicePolicyManager() {
    /**
     * Holds the last FRP policy set through the shadow. It is null until a set, and every admin
     * argument reads and writes this same slot.
     */
    private var frpPolicy: FactoryResetProtectionPolicy? = null

    @Implementation
    fun setFactoryResetProtectionPolicy(admin: ComponentName?, policy: FactoryResetProtectionPolicy?) {
        frpPolicy = policy
    }

    @Implementation
    fun getFactoryResetProtectionPolicy(admin: ComponentName?): FactoryResetProtectionPolicy? = frpPolicy
}

@RunWith(RobolectricTestRunner::class)
@Config(application = StoreTestApplication::class, shadows = [ShadowFrpPolicyManager::class])
class DeviceProtectionScreensTest {

    private val context = RuntimeEnvironment.getApplication() as StoreTestApplication
    /**
     * Main-thread queries let the DAO be called from the test thread; close() releases the
     * database after each test.
     */
    private val database = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()
    private val dpm = context.getSystemService(DevicePolicyManager::class.java)!!
    private val admin = MiraTraDeviceAdminReceiver.getComponentName(context)
    private val settings = SettingsRepositoryImpl_Factory.newInstance(
        PreferencesManager_Factory.newInstance(context.getSharedPreferences("secure_guard_prefs", Context.MODE_PRIVATE)),
        database.blockedAppCacheDao(),
    )

    init {
        // Makes admin the device owner before either view model reads the policy manager.
        shadowOf(dpm).setDeviceOwner(admin)
        context.component = object : GeneratedComponent, FrpProtectionFeature.FrpEntryPoint {
            override fun settingsRepository() = settings
        }
    }

    @After
    fun close() = database.close()

    @Test
    fun deviceHealthShowsTheDeviceOwnerAndEachSwitchedOnProtectionAsTheDeviceHasIt() {
        runBlocking {
            settings.setFeatureState("block_camera", true)
            settings.setFeatureState("block_screenshot", true)
        }
        // Only the camera is enforced on the device; the screenshot block is left off there.
        dpm.setCameraDisabled(admin, true)

        val health = DeviceHealthViewModel_Factory.newInstance(
            context, dpm, context.getSystemService(ConnectivityManager::class.java)!!, settings,
        )
        // The state is read only after refreshing has ended.
        settle { !health.uiState.value.isRefreshing }

        val state = health.uiState.value
        assertEquals(DeviceHealthStatus.ACTIVE, state.deviceOwnerStatus)
        assertEquals(listOf("block_camera"), state.activeProtections.map { it.id })
        // The camera is on in settings and disabled on the device, so it is active; the screenshot
        // block is on only in settings, so it needs attention.
        assertEquals(listOf("block_screenshot"), state.protectionsNeedingAttention.map { it.id })
    }

    @Test
    fun anAddedFrpIdIsSavedAndEnforcedAndAnEmptyOneIsRefused() {
        // The FRP feature is switched on in settings before the view model loads.
        runBlocking { settings.setFeatureState(FrpProtectionFeature.id, true) }
        val frp = FrpSettingsViewModel_Factory.newInstance(
            context, settings, DeviceGoogleAccounts(context, dpm), GoogleAccountIdResolver(context), dpm,
        )
        settle { !frp.uiState.value.isLoading }

        frp.onEvent(FrpSettingsEvent.OnNewIdChanged(" "))
        frp.onEvent(FrpSettingsEvent.OnAddIdClicked)
        // A whitespace-only ID adds nothing to the custom list.
        assertEquals(emptyList<String>(), frp.uiState.value.customIds)

        frp.onEvent(FrpSettingsEvent.OnNewIdChanged("114477002233556688990"))
        frp.onEvent(FrpSettingsEvent.OnAddIdClicked)
        frp.onEvent(FrpSettingsEvent.OnSaveClicked)
        settle { frp.uiState.value.savedIds.isNotEmpty() }

        // The saved set in settings and the enforced list must both hold exactly the added ID.
        assertEquals(setOf("114477002233556688990"), runBlocking { settings.getCustomFrpIds() })
        assertEquals(listOf("114477002233556688990"), frp.uiState.value.enforcedIds)
    }
}
