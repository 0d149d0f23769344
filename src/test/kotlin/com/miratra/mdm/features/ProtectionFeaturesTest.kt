package com.miratra.mdm.features

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.os.UserManager
import com.miratra.mdm.features.impl.BlockCameraFeature
import com.miratra.mdm.features.impl.BlockWifiFeature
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
    private val admin = ComponentName(context, "com.miratra.mdm.MiraTraDeviceAdminReceiver")

    init {
        shadowOf(dpm).setDeviceOwner(admin)
    }

    @Test
    fun restrictionAndCameraFeaturesChangeTheDeviceState() {
        // Robolectric keeps user restrictions in UserManager; its DevicePolicyManager reports none per admin.
        val users = context.getSystemService(UserManager::class.java)!!
        BlockWifiFeature.applyPolicy(context, dpm, admin, true)
        assertTrue(users.hasUserRestriction("no_config_wifi"))
        BlockWifiFeature.applyPolicy(context, dpm, admin, false)
        assertFalse(users.hasUserRestriction("no_config_wifi"))

        BlockCameraFeature.applyPolicy(context, dpm, admin, true)
        assertTrue(dpm.getCameraDisabled(admin))
        assertTrue(BlockCameraFeature.isPolicyActive(context, dpm, admin))
    }
}
