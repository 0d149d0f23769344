/*
 * Checks that features from FeatureRegistry apply and report their device policy through
 * DevicePolicyManager, and that ProtectionStateReconciler copies a policy set directly on the
 * device into stored settings. The app's admin component is made device owner in init, before any
 * test runs, since every policy here is applied through that admin. feature() picks one registry
 * entry by id.
 */
package com.miratra.mdm.features

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.os.UserManager
import androidx.room.Room
import com.miratra.mdm.MiraTraDeviceAdminReceiver
import com.miratra.mdm.appblocker.schedule.AppRestrictionCoordinator_Factory
import com.miratra.mdm.data.db.AppDatabase
import com.miratra.mdm.data.local.PreferencesManager_Factory
import com.miratra.mdm.data.repository.SettingsRepositoryImpl_Factory
import com.miratra.mdm.features.registry.FeatureRegistry
import com.miratra.mdm.features.registry.ProtectionStateReconciler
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
class ProtectionFeaturesTest {

    private val context = RuntimeEnvironment.getApplication()
    private val dpm = context.getSystemService(DevicePolicyManager::class.java)!!
    private val admin = MiraTraDeviceAdminReceiver.getComponentName(context)
    private val database = Room.databaseBuilder(context, AppDatabase::class.java, "app_database")
        .allowMainThreadQueries().build()
    private val preferences = PreferencesManager_Factory.newInstance(
        context.getSharedPreferences("secure_guard_prefs", Context.MODE_PRIVATE),
    )
    private val settings = SettingsRepositoryImpl_Factory.newInstance(preferences, database.blockedAppCacheDao())

    init {
        shadowOf(dpm).setDeviceOwner(admin)
    }

    @After
    fun close() = database.close()

    /**
     * single throws unless exactly one feature has the id, so a duplicate or missing id fails the
     * test here.
     */
    private fun feature(id: String) = FeatureRegistry.allFeatures.single { it.id == id }

    @Test
    fun registryFeaturesChangeTheDeviceState() {
        // Robolectric keeps user restrictions in UserManager; its DevicePolicyManager reports none per admin.
        val users = context.getSystemService(UserManager::class.java)!!
        // block_wifi shows up as the no_config_wifi user restriction, which is read back from
        // UserManager as the note above explains.
        feature("block_wifi").applyPolicy(context, dpm, admin, true)
        assertTrue(users.hasUserRestriction("no_config_wifi"))
        // Applying with false must lift the restriction again.
        feature("block_wifi").applyPolicy(context, dpm, admin, false)
        assertFalse(users.hasUserRestriction("no_config_wifi"))

        // The camera block is checked both on DevicePolicyManager's own flag and through the
        // feature's isPolicyActive.
        val camera = feature("block_camera")
        camera.applyPolicy(context, dpm, admin, true)
        assertTrue(dpm.getCameraDisabled(admin) && camera.isPolicyActive(context, dpm, admin))
        camera.applyPolicy(context, dpm, admin, false)
        assertFalse(camera.isPolicyActive(context, dpm, admin))
    }

    @Test
    fun reconcilerAdoptsACameraBlockSetOutsideTheApp() = runBlocking {
        val reconciler = ProtectionStateReconciler(
            context, dpm, settings, AppRestrictionCoordinator_Factory.newInstance(context, dpm, settings, preferences),
        )
        // Set directly on DevicePolicyManager, bypassing the feature and settings, so only the
        // device holds the block.
        dpm.setCameraDisabled(admin, true)

        // protectionStates must report the camera entry as true and also write that state into
        // settings, which the last assertion reads.
        val states = reconciler.protectionStates()

        assertEquals(true, states["block_camera"])
        assertTrue(settings.getFeatureState("block_camera"))
    }
}
